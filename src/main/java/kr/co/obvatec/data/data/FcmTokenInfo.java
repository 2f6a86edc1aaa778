/*
 * Push token details that the login parser fills from the response's token block.
 */
package kr.co.Obvatec.data.data;

public class FcmTokenInfo {

    public String fcmToken;
    public String deviceType;
    public int memIdx;
    public String notiFlag;

    public FcmTokenInfo(){

    }

    /**
     * Renders all four fields for logging and quotes the strings, so memIdx 5 appears as memIdx=5.
     */
    @Override
    public String toString(){
        return "FcmTokenInfo{" +
                "fcmToken='" + fcmToken + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", memIdx=" + memIdx +
                ", notiFlag='" + notiFlag + '\'' +
                '}';
    }
}
