/*
 * Ties the push check box to the stored flag: the box opens on the saved value, and each toggle is
 * written straight back.
 */
package kr.co.Obvatec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

/** Shows and sets the push notification flag. */
public class ActivitySetting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        CheckBox cbPush = findViewById(R.id.cb_push);
        // Reads true when the flag was never stored.
        cbPush.setChecked(OutbackApplication.getPushNoti(getApplicationContext()));
        // setPushNoti takes the text "Y" or "N", so the boolean is turned into one of them.
        cbPush.setOnCheckedChangeListener((buttonView, isChecked) ->
                OutbackApplication.setPushNoti(getApplicationContext(), isChecked ? "Y" : "N"));

        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every call of finish, such as the close button's, and plays only the
        // slide-out exit animation.
        overridePendingTransition(0, R.anim.slide_out);
    }
}
