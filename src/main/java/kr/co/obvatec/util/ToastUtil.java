/*
 * Shows a toast with the given text and duration in one call.
 */
package kr.co.Obvatec.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMakeText(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
