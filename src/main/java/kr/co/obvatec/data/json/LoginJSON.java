/*
 * Parses a login response into a LoginData. It always records the result code, message and return
 * URL. Only on success does it add the login result plus the user profile and push token blocks
 * from resultData. The user and token fields are all read with defaults, so missing keys become
 * empty strings or 0 instead of failing the parse. returnUrl and loginResult, by contrast, are
 * required. Parsing happens within the constructor, so loginData is filled once construction
 * returns.
 */
package kr.co.Obvatec.data.json;

import kr.co.Obvatec.data.data.FcmTokenInfo;
import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.data.data.UserInfoData;
import kr.co.Obvatec.data.type.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJSON extends CommonJSON {
    // FOR public
    private static final String RETURN_URL        = "returnUrl";

    // FOR resultData
    private static final String LOGIN_RESULT       = "loginResult";

    // FOR userInfo
    private static final String USERINFO            = "userInfo";
    private static final String USER_LOGIN_TOKEN    = "userLoginToken";
    private static final String AUTO_LOGIN          = "autoLogin";
    private static final String SAVE_LOGINID        = "saveLoginId";
    private static final String IDX                 = "idx";
    private static final String MEM_ID              = "memId";
    private static final String NAME                = "name";
    private static final String EMAIL               = "email";
    private static final String CST_CARD_GBN        = "cstCardGbn";
    private static final String CST_CARD_GBN_NM        = "cstCardGbnNm";
    private static final String VIP_YEAR            = "vipYear";
    private static final String MEM_GRADE           = "memGrade";
    private static final String CUST_CARD_NO        = "custCardNo";
    private static final String BM_CARD_NO          = "bmCardNo";
    private static final String CUST_GUBUN          = "custGubun";
    private static final String COUPON_CNT          = "couponCnt";
    private static final String TOT_POINT           = "totPoint";
    private static final String MEM_GRADE_STR       = "memGradeStr"; // 회원등급(문자열)
    private static final String MOBILE = "mobile";


    // FOR fcmTokenInfo
    private static final String FCMTOKENINFO = "fcmTokenInfo";
    private static final String DISP_GRADE_CD = "dispGradeCd";

    /**
     * Rebuilt on each parse. userInfoData and fcmTokenInfo stay null when their blocks are absent
     * or the result is not a success.
     */
    public LoginData loginData;

    public LoginJSON(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject object) throws JSONException {
        super.parse(object);

        loginData = new LoginData();
        loginData.resultCode = resultCode;
        loginData.resultMsg = resultMsg;
        // Read before the result code check and without a default. Every response, successful or
        // not, must therefore carry returnUrl, or the constructor throws JSONException.
        loginData.returnUrl = getString(object, RETURN_URL);
        

        // Failure responses end here, with only the result code, message and return URL set.
        if(resultCode != ResultCode.SUCCESS) return;

        if(object.has(RESULT_DATA) && !object.isNull(RESULT_DATA)){
            JSONObject dataObject = object.getJSONObject(RESULT_DATA);

            // loginResult is required whenever resultData is present; without it the parse throws.
            loginData.loginResult = getString(dataObject, LOGIN_RESULT);

            if(dataObject != null && dataObject.has(USERINFO) && !dataObject.isNull(USERINFO)){
                JSONObject userInfoObject = dataObject.getJSONObject(USERINFO);

                UserInfoData userInfoData = new UserInfoData();
                // Each profile field falls back to an empty string, or to 0 for idx, when its key
                // is absent. If memGradeStr is left empty, getMemGradeStr later returns its
                // fallback label.
                userInfoData.setUserLoginToken(getString(userInfoObject, USER_LOGIN_TOKEN, ""));
                userInfoData.setAutoLogin(getString(userInfoObject, AUTO_LOGIN, ""));
                userInfoData.setSaveLoginId(getString(userInfoObject, SAVE_LOGINID, ""));
                userInfoData.setIdx(getInt(userInfoObject, IDX, 0));
                userInfoData.setMemId(getString(userInfoObject, MEM_ID, ""));
                userInfoData.setName(getString(userInfoObject, NAME, ""));
                userInfoData.setEmail(getString(userInfoObject, EMAIL, ""));
                userInfoData.setCstCardGbn(getString(userInfoObject, CST_CARD_GBN, ""));
                userInfoData.setCstCardGbnNm(getString(userInfoObject, CST_CARD_GBN_NM, ""));
                userInfoData.setVipYear(getString(userInfoObject, VIP_YEAR, ""));
                userInfoData.setMemGrade(getString(userInfoObject, MEM_GRADE, ""));
                userInfoData.setMemGradeStr(getString(userInfoObject, MEM_GRADE_STR, ""));
                userInfoData.setCustCardNo(getString(userInfoObject, CUST_CARD_NO, ""));
                userInfoData.setBmCardNo(getString(userInfoObject, BM_CARD_NO, ""));
                userInfoData.setCustGubun(getString(userInfoObject, CUST_GUBUN, ""));
                userInfoData.setCouponCnt(getString(userInfoObject, COUPON_CNT, ""));
                userInfoData.setTotPoint(getString(userInfoObject, TOT_POINT, ""));
                userInfoData.setMobile(getString(userInfoObject, MOBILE, ""));

                loginData.userInfoData = userInfoData;

            }


            // The push token block is optional. Inside it every field has a default, so an empty
            // object yields empty strings and a memIdx of 0.
            if (dataObject != null && dataObject.has(FCMTOKENINFO) && !dataObject.isNull(FCMTOKENINFO))
            {
                JSONObject fcmTokenObject = dataObject.getJSONObject(FCMTOKENINFO);

                FcmTokenInfo fcmTokenInfo = new FcmTokenInfo();
                fcmTokenInfo.fcmToken = getString(fcmTokenObject, "fcmToken", "");
                fcmTokenInfo.deviceType = getString(fcmTokenObject, "deviceType", "");
                fcmTokenInfo.notiFlag = getString(fcmTokenObject, "notiFlag", "");
                fcmTokenInfo.memIdx = getInt(fcmTokenObject, "memIdx", 0);

                loginData.fcmTokenInfo = fcmTokenInfo;

            }
        }
    }

}
