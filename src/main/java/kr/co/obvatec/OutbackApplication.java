/*
 * A static store for the signed-in user and the push settings, reachable from any screen with a
 * Context. The login is turned into JSON with Gson on write and read back into a new LoginData on
 * each get, so callers never share one object. The token and the flag go through SharedPrefData.
 * The web view start URL lives only in a static field and lasts until the process ends.
 */
package kr.co.Obvatec;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.util.SharedPreferencesUtil;
import kr.co.obvatec.BaseApplication;

/**
 * The app's Application. BaseApplication runs the Kakao SDK init; the static calls here keep the
 * login in SharedPreferences, so a stored login outlives a restart, and the push token and push
 * flag in SharedPrefData, where the delivery screen and the messaging service keep them.
 */
public class OutbackApplication extends BaseApplication {
    /**
     * The preferences file that holds the login JSON under PREF_KEY_LOGIN_DATA.
     */
    private static final String PREF_NAME = "pref_name_outback";
    private static final String PREF_KEY_LOGIN_DATA = "pref_key_login_data";

    /**
     * Empty until setWebviewStartUrl runs; it is not saved, so a new process starts empty again.
     */
    private static String webviewStartUrl = "";

    public static void setPushToken(Context context, String token) {
        SharedPrefData.putString(context, SharedPrefData.FCM_TOKEN_S, token);
    }

    public static String getPushToken(Context context) {
        // Passes null as the fallback for a token that was never stored.
        return SharedPrefData.getString(context, SharedPrefData.FCM_TOKEN_S, null);
    }

    /** A null loginData clears the stored login. */
    public static void setLoginData(Context context, LoginData loginData) {
        String json = loginData == null ? null : new Gson().toJson(loginData);
        SharedPreferencesUtil.putSharedPreference(context, PREF_NAME, PREF_KEY_LOGIN_DATA, json);
    }

    public static LoginData getLoginData(Context context) {
        String json = SharedPreferencesUtil.getStringSharedPreference(context, PREF_NAME, PREF_KEY_LOGIN_DATA);
        // Nothing stored gives null; otherwise a new LoginData is built from the JSON on every
        // call.
        return json == null ? null : new Gson().fromJson(json, LoginData.class);
    }

    public static String getUserLoginToken(Context context) {
        LoginData loginData = getLoginData(context);
        // A missing login and a login without user info both give null.
        if (loginData == null || loginData.userInfoData == null) {
            return null;
        }
        return loginData.userInfoData.userLoginToken;
    }

    public static void setPushNoti(Context context, String yn) {
        // Only the exact text "Y" turns the flag on; "y", "N" or null all store false.
        SharedPrefData.putBoolean(context, SharedPrefData.IS_PUSH, "Y".equals(yn));
    }

    public static boolean getPushNoti(Context context) {
        // true is the fallback, so push counts as on until the user turns it off.
        return SharedPrefData.getBoolean(context, SharedPrefData.IS_PUSH, true);
    }

    public static void setWebviewStartUrl(String url) {
        webviewStartUrl = url;
    }

    public static String getWebviewStartUrl() {
        return webviewStartUrl;
    }
}
