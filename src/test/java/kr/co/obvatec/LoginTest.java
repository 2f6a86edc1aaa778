/*
 * Drives ActivityLogin from the main screen through the base class's signIn and submitLogin
 * helpers, then checks the results on ActivityMain. The checks cover the side menu's signed-in
 * state, the dialogs some login results raise, and the URL or POST body the main WebView ends up
 * loading. Which fixture account is used decides the server's answer, so each test picks its
 * account for the result it needs.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import host.ShadowLoadedWebView;
import kr.co.Obvatec.network.ServerApis;

/** The login form and what the main screen does with its result. */
public class LoginTest extends AppTestBase {

    @Test
    public void signedInMemberShowsInTheSideMenu() {
        ActivityMain main = openMain();
        signIn(main, "hong", "pass1234");

        // After sign-in the side menu shows the member header and the grade message, and main
        // loads its main URL.
        assertTrue(visible(main, R.id.rl_logged_in_top));
        assertTrue(visible(main, R.id.ll_login_msg));
        assertEquals("홍길동님은 VIP GOLD입니다.", text(main, R.id.tv_login_grade));
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(main.findViewById(R.id.wv_main)));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        ActivityMain main = openMain();
        Activity login = submitLogin(main, "hong", "wrong", false);

        // A failed login keeps the login screen current, shows the server's message as a toast and
        // stores no login data.
        assertSame(login, host.current());
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", latestToast());
        assertEquals(null, OutbackApplication.getLoginData(Host.app()));
    }

    @Test
    public void loginResult50And91AskToChangeIdOrPassword() {
        ActivityMain main = openMain();
        signIn(main, "lee@example.com", "lee1234");
        // This account's result raises the email-id dialog, whose positive button sends main to
        // the change-id page.
        AlertDialog emailDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.emial_id_login_title), shadowOf(emailDialog).getTitle().toString());
        emailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        WebView webView = main.findViewById(R.id.wv_main);
        assertEquals(ServerApis.getMainPageUrl() + "/member/changeId.do", lastUrl(webView));

        // Logs out first so the next account signs in fresh, then raises the password-change
        // dialog.
        main.findViewById(R.id.tv_logout).performClick();
        host.run(500);
        signIn(main, "park", "park1234");
        AlertDialog pwDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pw_change_login_title), shadowOf(pwDialog).getTitle().toString());
        pwDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertEquals(ServerApis.getMainPageUrl() + "/member/changePw.do", lastUrl(webView));
    }

    @Test
    public void popupWithReturnUrlHandsTheCredentialsToTheWebLogin() {
        ActivityMain main = openMain();
        // The password holds % and !, so the posted form shows how the values are encoded.
        submitLogin(main, "choi", "choi%77!", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("휴면 회원입니다. 본인 인증 후 이용해 주세요.", shadowOf(dialog).getMessage().toString());
        // The popup shows the server's message and cannot be cancelled, so its button is the only
        // way on.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> host.current() == main);
        WebView webView = main.findViewById(R.id.wv_main);
        // Confirming posts the credentials to loginWeb.do; pwd is URL-encoded, so "choi%77!"
        // becomes "choi%2577%21", and the body ends with the OS type.
        assertEquals(ServerApis.getMainPageUrl() + "/api/loginWeb.do", lastUrl(webView));
        String form = new String(((ShadowLoadedWebView) Shadow.extract(webView)).getLastPostData());
        assertTrue(form, form.startsWith("memId=choi&pwd=choi%2577%21&deviceKey=") && form.endsWith("&appOsType=aos"));
    }

    @Test
    public void joinAndFindLinksOpenTheirPagesOnMain() {
        ActivityMain main = openMain();
        // Paired arrays of a link id and the URL main must load after it; each link closes login
        // and brings main back.
        int[] links = {R.id.btn_join, R.id.tv_find_id, R.id.tv_find_pw, R.id.tv_change_fb};
        String[] urls = {ServerApis.getWebviewJoinUrl(), ServerApis.getFindIdUrl(), ServerApis.getFindPwUrl(), ServerApis.getFacebookUrl()};
        for (int i = 0; i < links.length; i++) {
            // Login is reopened every round, because each link closes it.
            main.findViewById(R.id.tv_login).performClick();
            host.run(50);
            Activity login = host.current();
            login.findViewById(links[i]).performClick();
            host.run(50);
            assertSame(main, host.current());
            assertEquals(urls[i], lastUrl(main.findViewById(R.id.wv_main)));
        }
    }
}
