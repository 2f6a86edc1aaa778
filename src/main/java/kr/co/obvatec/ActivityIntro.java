/*
 * Splash screen that starts push setup and then routes the user onward. onCreate builds a named
 * Firebase instance from string resources and asks it for a messaging token, which is stored when
 * it arrives. One second later it checks permissions and either calls startMain or opens the
 * permission screen under request code 9090. onActivityResult continues at startMain on RESULT_OK
 * and closes the splash otherwise. startMain either clears the login data or first tries a token
 * login, and each of its paths ends in moveMain.
 */
package kr.co.Obvatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import kr.co.Obvatec.data.json.LoginJSON;
import kr.co.Obvatec.data.type.ResultCode;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.util.CommonUtil;
import kr.co.Obvatec.util.PermissionUtil;
import kr.co.Obvatec.util.SharedPreferencesUtil;

import org.json.JSONException;

public class ActivityIntro extends Activity {
    private static final String TAG = "ActivityIntro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.fcm_application_id))
                .setApiKey(getString(R.string.fcm_api_key))
                .setGcmSenderId(getString(R.string.fcm_gcmsender_id))
                .setProjectId(getString(R.string.fcm_project_id))
                .build();
        // The name "outback" keeps this instance apart from the default app. initializeApp rejects
        // a name that is already registered in the process, so a later start reuses it.
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance("outback");
        } catch (IllegalStateException notYetRegistered) {
            app = FirebaseApp.initializeApp(this, options, "outback");
        }

        // The token arrives asynchronously and may come after the login request below; in that
        // case the request goes out without fcmToken.
        app.get(FirebaseMessaging.class)
                .getToken()
                .addOnFailureListener(e -> {
                    Log.w(TAG, "FAILED to get FCM token ", e);
                }).addOnSuccessListener(fcmToken -> {
                    Log.d(TAG, "FCM token main : " + fcmToken);

                    // Stored for later login requests, which add it as fcmToken when it is
                    // non-null.
                    OutbackApplication.setPushToken(getApplicationContext(), fcmToken);
                });

        // Delay of 1000 ms before routing, run on this thread's looper. A splash closed by then
        // routes nowhere.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if(PermissionUtil.checkDefaultPermission(getApplicationContext())) {
                    startMain();
                } else {
                    startPermission();
                }
            }
        }, 1000);
    }

    private void startPermission() {
        Intent permission = new Intent();
        permission.setClass(getApplicationContext(), ActivityPermission.class);
        // 9090 must match the check in onActivityResult, which is where routing continues after
        // the permission screen.
        startActivityForResult(permission, 9090);
    }

    /**
     * With auto login off, the stored login data is cleared first, so the main screen starts
     * logged out. With auto login on and a token present, a login request runs first and moveMain
     * follows its reply, whether it succeeded, failed to parse or failed on the network. With no
     * token, it moves on directly.
     */
    private void startMain() {
        final String token = OutbackApplication.getUserLoginToken(getApplicationContext());

        boolean isAutoLogin = SharedPreferencesUtil.getBooleanSharedPreference(getApplicationContext(), ActivityLogin.PREF_NAME_AUTOLOGIN, ActivityLogin.PREF_KEY_AUTOLOGIN, false);
        Log.i(TAG, "token present : " + !TextUtils.isEmpty(token));

        if(!isAutoLogin) {
            OutbackApplication.setLoginData(getApplicationContext(), null);

            moveMain();
        } else {
            if (!TextUtils.isEmpty(token)) {
                RequestQueue queue = CommonUtil.newRequestQueue(getApplicationContext());
                StringRequest req = new StringRequest(Request.Method.POST, ServerApis.OutbackAPI.LOGIN.getUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoginJSON json = null;
                        try {
                            json = new LoginJSON(response);
                            // Only SUCCESS replaces the stored login data; other results keep
                            // whatever was stored before.
                            if (json.loginData.resultCode == ResultCode.SUCCESS) {
                                OutbackApplication.setLoginData(getApplicationContext(), json.loginData);
                            }

                            Log.i(TAG, "response : " + response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moveMain();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "err", error);
                        moveMain();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userLoginToken", token);
                        params.put("loginIdType", "T");
                        // Read when Volley builds the request body rather than when the request
                        // object is created, so a token that arrived in the meantime is included.
                        String fcmToken = OutbackApplication.getPushToken(ActivityIntro.this);
                        if (fcmToken != null) {
                            params.put("fcmToken", fcmToken);
                        }
                        return params;
                    }
                };

                queue.add(req);
            } else {
                moveMain();
            }
        }
    }

    private void moveMain() {
        Intent mainActivity = new Intent();
        mainActivity.setClass(getApplicationContext(), ActivityMain.class);
        startActivity(mainActivity);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 9090) {
            if(resultCode == RESULT_OK) {
                startMain();
            } else {
                // Any result other than RESULT_OK, including backing out of the permission screen,
                // closes the splash without routing.
                finish();
            }
        }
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
