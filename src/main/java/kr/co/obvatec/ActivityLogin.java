/*
 * Login form that posts credentials and hands its outcome back to the activity that started it
 * through setResult. The check image toggles autoLogin, which is sent with the request and saved
 * to the auto-login preference only after a successful login. login builds the request from the
 * current fields. Its reply either shows a message and keeps the form open, returns an
 * expired-login result after a dialog, or stores the login data and returns RESULT_OK with flags
 * and a URL to open. Join, find-id, find-password and the social link instead leave with
 * RESULT_CANCELED and a MOVE_URL extra.
 */
package kr.co.Obvatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.Obvatec.data.json.LoginJSON;
import kr.co.Obvatec.data.type.ResultCode;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.util.CommonUtil;
import kr.co.Obvatec.util.SharedPreferencesUtil;
import kr.co.Obvatec.util.ToastUtil;

import org.json.JSONException;

public class ActivityLogin extends Activity {
    private static final String TAG = "ActivityLogin";

    /** ActivityIntro reads this file and key to decide on auto login. */
    public static final String PREF_NAME_AUTOLOGIN = "pref_name_autologin";
    public static final String PREF_KEY_AUTOLOGIN = "pref_key_autologin";

    /**
     * Extra keys for the result intents returned to the caller. EXPIRE_LOGIN with MEM_ID, MEM_PW,
     * DEVICE_KEY and APP_OS_TYPE make up the result sent from the popup dialog; the others are set
     * on success or by moveUrl.
     */
    public static final String EXPIRE_LOGIN = "expire_login";

    public static final String MEM_ID = "mem_id";
    public static final String MEM_PW = "mem_pw";
    public static final String DEVICE_KEY = "device_key";
    public static final String APP_OS_TYPE = "app_os_type";

    public static final String PW_CHANGE_LOGIN = "pw_change_login";
    public static final String EMAIL_ID_LOGIN = "email_id_login";

    public static final String MOVE_URL = "move_url";
    /**
     * RETURN_URL is read from the launching intent, while MOVE_URL is the key of the URL handed
     * back.
     */
    public static final String RETURN_URL = "return_url";

    private EditText etId;
    private EditText etPw;
    private ImageView ivLoginCheck;
    /**
     * URL from the launching intent; when non-empty it takes priority over the server's returnUrl
     * in a successful result.
     */
    private String returnUrl;

    /**
     * Starts unchecked every time the screen is created; the saved preference is not read back
     * here.
     */
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        returnUrl = getIntent().getStringExtra(RETURN_URL);

        etId = findViewById(R.id.et_id);
        etPw = findViewById(R.id.et_pw);

        ivLoginCheck = findViewById(R.id.iv_logincheck);

        Button btnClose = findViewById(R.id.btn_close);
        Button btnLogin = findViewById(R.id.btn_login);
        Button btnJoin = findViewById(R.id.btn_join);

        TextView tvFindId = findViewById(R.id.tv_find_id);
        TextView tvFindPw = findViewById(R.id.tv_find_pw);

        TextView tvChangeFb = findViewById(R.id.tv_change_fb);

        btnClose.setOnClickListener(clickListener);
        btnLogin.setOnClickListener(clickListener);
        ivLoginCheck.setOnClickListener(clickListener);

        btnJoin.setOnClickListener(clickListener);

        tvFindId.setOnClickListener(clickListener);
        tvFindPw.setOnClickListener(clickListener);

        tvChangeFb.setOnClickListener(clickListener);

        // Draws the check image to match the initial false state.
        setImageStatus(ivLoginCheck, autoLogin);
    }

    /**
     * Returns a web URL for the given control and closes the screen. Only the four ids listed
     * produce a result; any other id returns without finishing. The RESULT_CANCELED result here
     * still carries MOVE_URL, which sets it apart from a plain close that returns no intent.
     */
    private void moveUrl(int resId) {
        Intent intent = new Intent();
        String url = "";
        if(resId == R.id.btn_join) {
            url = ServerApis.getWebviewJoinUrl();
            intent.putExtra(MOVE_URL, url);
        } else if(resId == R.id.tv_find_id) {
            url = ServerApis.getFindIdUrl();
            intent.putExtra(MOVE_URL, url);
        } else if(resId == R.id.tv_find_pw) {
            url = ServerApis.getFindPwUrl();
            intent.putExtra(MOVE_URL, url);
        } else if(resId == R.id.tv_change_fb) {
            url = ServerApis.getFacebookUrl();
            intent.putExtra(MOVE_URL, url);
        } else {
            return;
        }
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_login) {
                login();
            } else if(v.getId() == R.id.btn_close) {
                finish();
            } else if(v.getId() == R.id.iv_logincheck) {
                // Only the in-memory flag changes here; it reaches the preference only when a
                // login succeeds.
                autoLogin = !autoLogin;
                setImageStatus(ivLoginCheck, autoLogin);
            } else if(v.getId() == R.id.btn_join ||
                    v.getId() == R.id.tv_find_id ||
                    v.getId() == R.id.tv_find_pw ||
                    v.getId() == R.id.tv_change_fb) {
                moveUrl(v.getId());
            }
        }
    };

    private void setImageStatus(ImageView view, boolean on) {
        if(on) {
            view.setImageResource(R.drawable.check_icon_on);
        } else {
            view.setImageResource(R.drawable.check_icon_off);
        }

    }

    /**
     * Posts the login form. Each value is copied into a final local before the request is built,
     * so edits made while the request is in flight do not change what is sent. fcmToken is left
     * out when no push token has been stored yet.
     */
    private void login() {
        final String id = etId.getText().toString();

        final String pw = etPw.getText().toString();

        final String deviceID = CommonUtil.getAndroidId(getApplicationContext());

        final String autoLoginFlag = autoLogin ? "Y" : "N";

        final String fcmToken = OutbackApplication.getPushToken(this);
        Log.i(TAG, "req : " + ServerApis.OutbackAPI.LOGIN.getUrl());

        RequestQueue queue = CommonUtil.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.POST, ServerApis.OutbackAPI.LOGIN.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);

                try {
                    LoginJSON json = new LoginJSON(response);
                    // For non-SUCCESS codes: POPUP with no returnUrl shows the message as a toast
                    // and keeps the form open, POPUP with a returnUrl shows a dialog that cannot
                    // be cancelled, and any other code shows the network error popup.
                    if(json.loginData.resultCode != ResultCode.SUCCESS) {
                        if(json.loginData.resultCode == ResultCode.POPUP) {
                            if(TextUtils.isEmpty(json.loginData.returnUrl)) {
                                ToastUtil.showMakeText(ActivityLogin.this, json.loginData.resultMsg, Toast.LENGTH_LONG);
                                return;
                            } else {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(ActivityLogin.this);

                                builder.setTitle(R.string.login_fail_title);
                                builder.setMessage(json.loginData.resultMsg);
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming returns RESULT_OK marked with
                                                // EXPIRE_LOGIN, along with the typed id and
                                                // password, the device key and the OS type for the
                                                // caller.
                                                Intent intent = new Intent();
                                                intent.putExtra(EXPIRE_LOGIN, true);
                                                intent.putExtra(MEM_ID, id);
                                                intent.putExtra(MEM_PW, pw);
                                                intent.putExtra(DEVICE_KEY, deviceID);
                                                intent.putExtra(APP_OS_TYPE, "aos");
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                // This branch does not return, so the notification flag check
                                // below still runs; the login data is kept only on SUCCESS.
                                builder.create().show();
                            }
                        } else {
                            CommonUtil.showNetworkErrPopup(ActivityLogin.this);
                            return;
                        }
                    }

                    // The notification flag is saved whenever the reply carries a non-empty one,
                    // POPUP results included.
                    if(json.loginData.fcmTokenInfo != null) {
                        if (!TextUtils.isEmpty(json.loginData.fcmTokenInfo.notiFlag)) {
                            OutbackApplication.setPushNoti(getApplicationContext(), json.loginData.fcmTokenInfo.notiFlag);
                        }
                    }

                    // A SUCCESS reply without userInfoData falls through and leaves the form open
                    // with nothing shown.
                    if(json.loginData.resultCode == ResultCode.SUCCESS && json.loginData.userInfoData != null) {
                        // The auto-login choice is saved only here, and this is what ActivityIntro
                        // later reads.
                        SharedPreferencesUtil.putSharedPreference(getApplicationContext(), PREF_NAME_AUTOLOGIN, PREF_KEY_AUTOLOGIN, autoLogin);

                        OutbackApplication.setLoginData(getApplicationContext(), json.loginData);
                        Intent intent = new Intent();

                        String murl = json.loginData.returnUrl;
                        int loginResult = 0;
                        // A missing or non-numeric loginResult becomes 0 and sets no flag;
                        // parseInt also throws NumberFormatException for null.
                        try {
                            loginResult = Integer.parseInt(json.loginData.loginResult);
                        } catch (NumberFormatException e) {
                            loginResult = 0;
                        }
                        // 50 adds EMAIL_ID_LOGIN and 91 adds PW_CHANGE_LOGIN; any other value adds
                        // neither.
                        if(loginResult ==  50) {
                            intent.putExtra(EMAIL_ID_LOGIN, true);
                        } else if(loginResult == 91) {
                            intent.putExtra(PW_CHANGE_LOGIN, true);
                        }

                        // A URL given by the caller overrides the server's; MOVE_URL is left out
                        // when both are empty.
                        if(!TextUtils.isEmpty(returnUrl)) {
                            intent.putExtra(MOVE_URL, returnUrl);
                        } else {
                            if(!TextUtils.isEmpty(murl)) {
                                intent.putExtra(MOVE_URL, murl);
                            }
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON gets the same popup as a network failure.
                    e.printStackTrace();
                    CommonUtil.showNetworkErrPopup(ActivityLogin.this);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "err.", error);
                CommonUtil.showNetworkErrPopup(ActivityLogin.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceKey", deviceID);
                params.put("autoLoginFlag", autoLoginFlag);
                params.put("memId", id);
                params.put("pwd", pw);
                params.put("appOsType", "aos");
                if(fcmToken != null) {
                    params.put("fcmToken", fcmToken);
                }
                return params;
            }
        };

        queue.add(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
