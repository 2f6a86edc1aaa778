/*
 * Feeds hand-written JSON responses to the LoginJSON, AppInitJSON, BoomerangJSON and LogoutJSON
 * parsers, then checks the fields each one exposes. It covers defaults for missing keys, behaviour
 * on failure codes, and which keys are required. Each parser does all its work in its constructor.
 * The result code decides whether the data part is read at all. The app-init case takes the web
 * base address from a system property that is set at the start of that test and cleared at its
 * end.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.data.json.AppInitJSON;
import kr.co.Obvatec.data.json.BoomerangJSON;
import kr.co.Obvatec.data.json.LoginJSON;
import kr.co.Obvatec.data.json.LogoutJSON;
import kr.co.Obvatec.data.type.ResultCode;
import kr.co.Obvatec.network.ServerApis;

/** The response parsers and text rules the sign-in, main and card screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

    @Test
    public void loginParserKeepsOnlyTheStatusOnFailureAndDefaultsMissingFields() throws JSONException {
        // resultCode arrives here as the string "300" and maps to ResultCode.POPUP. On this code
        // only the code and message are kept, so userInfoData stays null even though resultData is
        // present.
        LoginData failed = new LoginJSON("{\"resultCode\":\"300\",\"resultMsg\":\"no\",\"returnUrl\":\"\","
                + "\"resultData\":{\"loginResult\":\"0\",\"userInfo\":{\"name\":\"x\"}}}").loginData;
        assertEquals(ResultCode.POPUP, failed.resultCode);
        assertEquals("no", failed.resultMsg);
        assertNull(failed.userInfoData);

        // Here resultCode is the number 200. On success resultData is read, and fields missing
        // from userInfo take defaults: bmCardNo becomes "", idx becomes 0, and the grade text
        // becomes its fixed default.
        LoginData ok = new LoginJSON("{\"resultCode\":200,\"resultMsg\":\"ok\",\"returnUrl\":\"/r\","
                + "\"resultData\":{\"loginResult\":\"91\",\"userInfo\":{\"name\":\"홍\"},\"fcmTokenInfo\":{\"notiFlag\":\"N\"}}}").loginData;
        assertEquals("91", ok.loginResult);
        assertEquals("홍", ok.userInfoData.name);
        assertEquals("", ok.userInfoData.bmCardNo);
        assertEquals(0, ok.userInfoData.idx);
        assertEquals("부메랑클럽 회원", ok.userInfoData.getMemGradeStr());
        assertEquals("N", ok.fcmTokenInfo.notiFlag);

        // With no returnUrl the constructor throws even on a failure code, so returnUrl is a
        // required key.
        assertThrows(JSONException.class, () -> new LoginJSON("{\"resultCode\":300,\"resultMsg\":\"no\"}"));
        // An unlisted code such as 404 maps to ResultCode.ERROR, and no resultData is needed for
        // it.
        assertEquals(ResultCode.ERROR, new LoginJSON("{\"resultCode\":404,\"resultMsg\":\"\",\"returnUrl\":\"\"}").loginData.resultCode);
    }

    @Test
    public void appInitParserMakesRelativeUrlsAbsoluteAndNeedsTheAosFields() throws JSONException {
        // The property holds the base with a trailing slash. getMainPageUrl returns it without the
        // slash, as the next assertion shows.
        System.setProperty("outback.web.url", "http://127.0.0.1:9/");
        AppInitJSON json = new AppInitJSON("{\"resultCode\":200,\"resultMsg\":\"\","
                + "\"checkData\":{\"AOS\":{\"type\":\"A\",\"version\":\"6.0\",\"message\":\"m\"},\"IOS\":{}},"
                + "\"resultData\":{\"sideMenuData\":[{\"menuIdx\":1,\"menuNm\":\"a\",\"lnkUrl\":\"/a.do\","
                + "\"subMenuData\":[{\"menuIdx\":2,\"menuNm\":\"b\",\"lnkUrl\":\"https://x/b\",\"iconUrl\":\"/i.png\"}]}],"
                + "\"sideBannerData\":[{\"title\":\"t\",\"imgUrl\":\"/b.png\",\"imgAlt\":\"\",\"imgLnkUrl\":\"\"},{\"title\":\"second\"}],"
                + "\"mainPopupData\":[]}}");
        assertEquals("http://127.0.0.1:9", ServerApis.getMainPageUrl());
        assertEquals("A", json.appInitData.checkData.type);
        // A relative lnkUrl such as "/a.do" gets the base as a prefix. An absolute submenu link is
        // left as it is, and submenu iconUrl stays relative.
        assertEquals("http://127.0.0.1:9/a.do", json.appInitData.sideMenuList.get(0).lnkUrl);
        assertEquals("https://x/b", json.appInitData.sideMenuList.get(0).subMenuData.get(0).lnkUrl);
        assertEquals("/i.png", json.appInitData.sideMenuList.get(0).subMenuData.get(0).iconUrl);
        // sideBannerData holds the first banner of the array. Its relative imgUrl gets the base,
        // and its empty imgLnkUrl stays empty.
        assertEquals("http://127.0.0.1:9/b.png", json.appInitData.sideBannerData.imgUrl);
        assertEquals("", json.appInitData.sideBannerData.imgLnkUrl);

        // On code 500, checkData is not parsed and stays null, and the side menu list is empty
        // rather than null.
        AppInitJSON failed = new AppInitJSON("{\"resultCode\":500,\"resultMsg\":\"e\",\"checkData\":{\"AOS\":{}}}");
        assertNull(failed.appInitData.checkData);
        assertTrue(failed.appInitData.sideMenuList.isEmpty());
        // On success, an AOS entry that lacks version and message throws, so those fields are
        // required.
        assertThrows(JSONException.class, () -> new AppInitJSON("{\"resultCode\":200,\"resultMsg\":\"\",\"checkData\":{\"AOS\":{\"type\":\"A\"}}}"));
        System.clearProperty("outback.web.url");
    }

    @Test
    public void cardAndLogoutParsersDefaultTheirUrls() throws JSONException {
        // Code 301 leaves bmCardImg null even though data is present. Success with an empty
        // resultData gives "".
        assertNull(new BoomerangJSON("{\"resultCode\":301,\"resultMsg\":\"\",\"resultData\":{\"bmCardImg\":\"/c.png\"}}").bmCardImg);
        assertEquals("", new BoomerangJSON("{\"resultCode\":200,\"resultMsg\":\"\",\"resultData\":{}}").bmCardImg);
        // Logout on success without returnUrl gives "". On failure returnUrl is null even when the
        // key is present. An empty string is not JSON at all and throws.
        assertEquals("", new LogoutJSON("{\"resultCode\":200,\"resultMsg\":\"\"}").returnUrl);
        assertNull(new LogoutJSON("{\"resultCode\":500,\"resultMsg\":\"\",\"returnUrl\":\"/x\"}").returnUrl);
        assertThrows(JSONException.class, () -> new LogoutJSON(""));
    }
}
