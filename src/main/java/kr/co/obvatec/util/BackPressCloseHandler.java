/*
 * Each handler keeps the time of the last back press that showed the toast for its own activity.
 */
package kr.co.Obvatec.util;

import android.app.Activity;
import android.widget.Toast;

import kr.co.Obvatec.R;

/** Back once shows a toast; back again within two seconds closes the screen. */
public class BackPressCloseHandler {
    private static final long INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Since the time starts at 0, the first press always shows the toast. A press at 10000 ms
        // followed by one at 11500 closes the screen. A second press at 12500 instead shows the
        // toast again and restarts the two-second window.
        if (now > backKeyPressedTime + INTERVAL) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, R.string.back_press_close, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // The toast was set by the earlier press, and it is hidden here so it does not outlast the
        // screen.
        toast.cancel();
        activity.finish();
    }
}
