/*
 * Checks and requests runtime permissions. The answer to a request arrives in the activity's
 * onRequestPermissionsResult under the given request code, where ActivityPermission rechecks with
 * checkDefaultPermission.
 */
package kr.co.Obvatec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /** Asked for at start: the location the main page and the delivery page read. */
    public static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean checkDefaultPermission(Context context) {
        // Stops at the first permission not granted, so true needs every one of them granted.
        for (String permission : DEFAULT_PERMISSIONS) {
            if (!hasSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts as true, so a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAllPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
