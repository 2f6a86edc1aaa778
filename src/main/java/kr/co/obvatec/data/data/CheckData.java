/*
 * Holds the type, version and message from the Android version check entry of the start-up
 * response.
 */
package kr.co.Obvatec.data.data;

public class CheckData {
    public String type;
    public String version;
    public String message;
}
