/*
 * Writes debug and error lines under one log tag.
 */
package kr.co.Obvatec.delivery;

import android.util.Log;

public class Logger {
    private static final String TAG = "OutbackDelivery";

    public static void debug(String message) {
        // String.valueOf turns a null message into "null", so a null never reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
