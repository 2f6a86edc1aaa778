/*
 * Shows the signed-in member's card screen: a name and grade message, points, coupons, the card
 * number as text, a barcode image and a card image. onCreate wires the views and calls refresh,
 * which re-posts the stored login token to the login endpoint. Only a SUCCESS result stores the
 * new login data and calls setData, which fills the views and starts both getBooImg and the
 * barcode load. The card image comes from a second request, sent with a token header, whose reply
 * names the image Glide then loads. The refresh button repeats the same chain, and closing slides
 * the screen out.
 */
package kr.co.Obvatec;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

import kr.co.Obvatec.data.data.UserInfoData;
import kr.co.Obvatec.data.json.BoomerangJSON;
import kr.co.Obvatec.data.json.LoginJSON;
import kr.co.Obvatec.data.type.ResultCode;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.util.CommonUtil;
import kr.co.Obvatec.util.StringUtil;

import org.json.JSONException;

public class ActivityBoomerang extends Activity {
    private static final String TAG = "ActivityBoomerang";

    private ImageView ivProfile;
    private TextView tvName;
    private TextView tvGrade;
    private TextView tvPoint;
    private TextView tvCoupon;
    private TextView tvBarcode;
    private Button btnClose;
    private Button btnRefresh;
    private ImageView ivCard;
    private ImageView ivBarcode;

    private UserInfoData userInfoData;
    private String bmCardImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boomerang);

        // getBooImg reads the card numbers and grade from this field, which a successful refresh
        // replaces with the data it stores.
        userInfoData = OutbackApplication.getLoginData(getApplicationContext()).userInfoData;

        // setLayout must run before refresh, because refresh's reply leads to setData, which
        // writes into the views found here.
        setLayout();

        // The views start empty and are filled only once the login request returns SUCCESS.
        refresh();
    }

    private void setLayout() {
        ivProfile = findViewById(R.id.iv_profile);
        tvName = findViewById(R.id.tv_boomerang_name);
        tvGrade = findViewById(R.id.tv_boomerang_grade);
        tvPoint = findViewById(R.id.tv_point);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvBarcode = findViewById(R.id.tv_barcode);

        btnClose = findViewById(R.id.btn_close);
        btnRefresh = findViewById(R.id.btn_refresh);

        ivCard = findViewById(R.id.iv_card);
        ivBarcode = findViewById(R.id.iv_barcode);

        btnClose.setOnClickListener(clickListener);
        btnRefresh.setOnClickListener(clickListener);
    }

    /**
     * Fills every view from the stored login data and starts both image loads. It is called only
     * after refresh has stored the new login data and copied its userInfoData into the field that
     * getBooImg reads.
     */
    private void setData() {
        getBooImg();

        // This local shadows the field for the rest of the method and is read back from the stored
        // login data.
        UserInfoData userInfoData = OutbackApplication.getLoginData(getApplicationContext()).userInfoData;

        String name1 = String.format(getString(R.string.loggedin_msg1), userInfoData.name);
        tvName.setText(name1);
        // The name view stays hidden; name1 is shown only as the start of the grade message.
        tvName.setVisibility(View.GONE);

        String memGradeStr = userInfoData.getMemGradeStr();

        String grade = name1 + " " + memGradeStr + "입니다.";
        Log.d("TEST",memGradeStr);
        Log.d("TEST",grade);
        // The underline starts after name1 and the single space joined on above. With a
        // 10-character name1 and grade text of length 4, start is 11 and the span covers 11 to 15,
        // so the suffix stays plain.
        int start = name1.length() + 1;


        // underline only the grade part of the message
        SpannableString spannableGrade = new SpannableString(grade);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableGrade.setSpan(underlineSpan, start, start + memGradeStr.length(), 0);
        tvGrade.setText(spannableGrade);

        tvPoint.setText(StringUtil.setStringNumberFormatComma(userInfoData.totPoint));
        tvCoupon.setText(userInfoData.couponCnt);

        tvBarcode.setText(StringUtil.setBmrCardPattern(userInfoData.bmCardNo));

        String serverUrl = ServerApis.getServerApiUrl();
        String bmCardNo = userInfoData.bmCardNo;
        Log.e(TAG, "getBarcodeImg.");
        // The server builds the barcode image from the card number passed as codeNo. Both listener
        // methods return false, so Glide still applies the result or its own failure handling to
        // ivBarcode; the listeners only log.
        Glide.with(this).load(serverUrl + "/barcode.do?codeNo=" + bmCardNo)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "barcode img load failed.");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e(TAG, "barcode img load complete.");
                        return false;
                    }
                })
                .into(ivBarcode);
        // The profile image follows the grade code, not the grade text shown above.
        int memGradeResId = getGradeImg(userInfoData.memGrade);
        ivProfile.setImageDrawable(CommonUtil.getDrawable(getApplicationContext(), memGradeResId));
    }

    /**
     * Maps the grade code to its circle drawable. Null, empty and any code other than the four
     * listed fall back to the WELCOME image. Matching is exact and case-sensitive, so "silver"
     * also gets the WELCOME image.
     */
    private int getGradeImg(String grade) {
        if(TextUtils.isEmpty(grade)) {
            return R.drawable.welcome_circle_1;
        }

        if(grade.equals("WELCOME")) {
            return R.drawable.welcome_circle_1;
        } else if(grade.equals("SILVER")) {
            return R.drawable.silver_circle_2;
        } else if(grade.equals("GOLD")) {
            return R.drawable.gold_circle_3;
        } else if(grade.equals("PLATINUM")) {
            return R.drawable.platinum_circle_4;
        }

        return R.drawable.welcome_circle_1;
    }

    /**
     * Asks the BOOMERANG endpoint which card image fits this member and loads the answer into
     * ivCard. The card number sent is custCardNo when that is non-empty, otherwise bmCardNo, and
     * memGrade goes with it; both are query parameters. The login token travels in a header
     * instead.
     */
    private void getBooImg() {
        Log.e(TAG, "getBooImg.");
        String bmCardNo = "";
        if(!TextUtils.isEmpty(userInfoData.custCardNo)) {
            bmCardNo = userInfoData.custCardNo;
        } else {
            bmCardNo = userInfoData.bmCardNo;
        }

        StringBuilder builder = new StringBuilder(ServerApis.OutbackAPI.BOOMERANG.getUrl()).append("?")
                .append("bmCardNo=").append(bmCardNo).append("&")
                .append("memGrade=").append(userInfoData.memGrade)
                ;
        RequestQueue queue = CommonUtil.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        // The reply can arrive after the screen has closed, and Glide.with rejects
                        // a destroyed activity, so the handler stops here.
                        if (isDestroyed()) {
                            return;
                        }

                        // A reply that does not parse leaves ivCard unchanged; the error is only
                        // printed.
                        try {
                            BoomerangJSON json = new BoomerangJSON(response);
                            bmCardImg = json.bmCardImg;
                            Log.e(TAG, "bmCardImg : " + bmCardImg);
                            Glide.with(ActivityBoomerang.this).load(bmCardImg)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e(TAG, "load failed.");
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Log.e(TAG, "load complete.");
                                            return false;
                                        }
                                    })
                                    .into(ivCard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors here are only logged; unlike refresh, no popup is shown.
                        Log.e(TAG, "err.", error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userLoginToken", OutbackApplication.getUserLoginToken(getApplicationContext()));
                return params;
            }
        };
        queue.add(req);
    }

    /**
     * Logs in again with the stored token (loginIdType T) to fetch current member data. The token
     * is read once, when the request is built, and getParams sends that value. A non-SUCCESS
     * result or an unparseable reply changes nothing on screen; a network error shows the error
     * popup.
     */
    private void refresh() {
        final String token = OutbackApplication.getUserLoginToken(getApplicationContext());
        RequestQueue queue = CommonUtil.newRequestQueue(getApplicationContext());
        StringRequest req = new StringRequest(Request.Method.POST, ServerApis.OutbackAPI.LOGIN.getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Skips the update once the activity is destroyed, since setData would touch
                    // its views and start Glide on it.
                    if (isDestroyed()) {
                        return;
                    }
                    LoginJSON json = null;
                    try {
                        json = new LoginJSON(response);
                        if(json.loginData.resultCode == ResultCode.SUCCESS) {
                            // Storing first matters, because setData reads the login data back
                            // from OutbackApplication.
                            OutbackApplication.setLoginData(getApplicationContext(), json.loginData);
                            userInfoData = json.loginData.userInfoData;
                            setData();
                        }

                        Log.i(TAG, "response : " + response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "err", error);

                    CommonUtil.showNetworkErrPopup(ActivityBoomerang.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userLoginToken", token);
                    params.put("loginIdType", "T");
                    return params;
                }
            };

        queue.add(req);
    }

    /**
     * Built as a field initializer, so it already exists when onCreate calls setLayout to attach
     * it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_close) {
                finish();
            } else if(v.getId() == R.id.btn_refresh) {
                refresh();
            }
        }
    };

    /**
     * Every finish, including the close button, uses the slide-out exit animation and no enter
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out);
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
