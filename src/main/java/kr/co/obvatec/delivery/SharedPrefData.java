/*
 * Static helpers over one private SharedPreferences file that holds login, push, location and
 * last-opened-page settings. Every method opens the same file by name, returns the given default
 * or does nothing when context is null, and writes with apply, so a change is visible in memory at
 * once and reaches disk in the background. Callers pair a key constant below with the getter and
 * setter of the matching type.
 */
package kr.co.Obvatec.delivery;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefData {
    private static final String SHARED_FILE_TITLE = "pref_outback_delivery";

    public static final String LOGIN_INFO = "login_info";

    public static final String FCM_TOKEN_S = "fcm_token";

    public static final String LOGIN_USER_ID_S = "login_user_id";
    public static final String LOGIN_USER_PWD_S = "login_user_pwd";
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String IS_GEO_LOCATION = "is_geo_location";
    public static final String IS_PUSH = "is_push";
    /**
     * Written by ActivityDelivery each time it opens a page from an intent; the value is a
     * relative path, a raw url or the dUrl extra as received.
     */
    public static final String OPEN_PAGE = "open_url";

    /**
     * Wipes every key in the file, including the FCM token and login settings, not just one.
     */
    public static void clearAll(Context context) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * If the key holds a value of another type, the platform throws ClassCastException instead of
     * returning defValue; the same holds for getInt and getString.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) return defValue;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) return defValue;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SHARED_FILE_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }



}
