/*
 * Runs the default permission request as soon as the screen is created. It reports the outcome to
 * the caller through its activity result and then closes.
 */
package kr.co.Obvatec;

import android.app.Activity;
import android.os.Bundle;

import kr.co.Obvatec.util.PermissionUtil;

/**
 * Asks for the default permissions and answers RESULT_OK when they are granted, RESULT_CANCELED
 * when not.
 */
public class ActivityPermission extends Activity {
    private static final int PERMISSION_REQ_CODE = 9091;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtil.requestAllPermissions(this, PermissionUtil.DEFAULT_PERMISSIONS, PERMISSION_REQ_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSION_REQ_CODE) {
            // Rechecks every default permission instead of reading grantResults. So granting
            // coarse location alone still gives RESULT_CANCELED, because fine location is still
            // missing.
            setResult(PermissionUtil.checkDefaultPermission(this) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
