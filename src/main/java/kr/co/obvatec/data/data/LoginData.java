/*
 * Parsed login response: the result envelope plus the login result, the user profile, the push
 * token and the return URL.
 */
package kr.co.Obvatec.data.data;

public class LoginData extends CommonData{
    public String loginResult;
    public UserInfoData userInfoData;
    public FcmTokenInfo fcmTokenInfo;
    public String returnUrl;
}
