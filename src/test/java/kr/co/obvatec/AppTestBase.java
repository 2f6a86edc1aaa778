/*
 * Base for tests that drive the app through a Host. Before each test it clears FileProvider's
 * static path cache, starts a fresh stub API server, points the app at it and builds a host; after
 * the test it stops the server. Helpers open the main screen, sign in through the login form or
 * store a login directly, and read dialogs, toasts, texts and WebView URLs. Each helper waits with
 * host.run so posted work and screen changes settle first.
 */
package kr.co.Obvatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import kr.co.Obvatec.data.json.LoginJSON;
import stub.server.StubApiServer;

/** Each test runs the app in the host against its own stub API server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubApiServer server;
    protected Host host;

    @Before
    public void startServerAndHost() throws Exception {
        // Each test is a new process: FileProvider's path cache still holds the last test's folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        server = new StubApiServer().start(0);
        Host.pointAt(server.baseUrl());
        // The host is built after pointAt, so the providers it creates already see this test's
        // server.
        host = new Host();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the main screen as the splash does after the permission screen, closing the one open
     * before, and waits for the app-init call.
     */
    protected ActivityMain openMain() {
        if (host.current() != null) {
            // finish only marks the screen; the short run lets the host's close pass remove it
            // before main is pushed.
            host.current().finish();
            host.run(50);
        }
        ActivityMain main = (ActivityMain) host.launch(new Intent(Host.app(), ActivityMain.class));
        // Gives the app-init call 600 ms of looper time to answer.
        host.run(600);
        return main;
    }

    /** Fills and sends the login form from the side menu, as a user would; answers the form. */
    protected Activity submitLogin(ActivityMain main, String id, String pw, boolean autoLogin) {
        main.findViewById(R.id.tv_login).performClick();
        host.run(50);
        Activity login = host.current();
        // The check is toggled before the button is clicked, since the login is sent on the click.
        if (autoLogin) {
            login.findViewById(R.id.iv_logincheck).performClick();
        }
        ((TextView) login.findViewById(R.id.et_id)).setText(id);
        ((TextView) login.findViewById(R.id.et_pw)).setText(pw);
        login.findViewById(R.id.btn_login).performClick();
        host.run(800);
        return login;
    }

    protected void signIn(ActivityMain main, String id, String pw) {
        submitLogin(main, id, pw, false);
        // Waits for the login screen to close back to this same main instance; the extra 300 ms
        // lets main handle the result.
        host.runUntil(() -> host.current() == main, 5000);
        host.run(300);
    }

    /** Stores a member's login as the app does after a successful login. */
    protected void storeLogin(String id, String pw) throws Exception {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("memId", id);
        params.put("pwd", pw);
        // Skips the login screen: the stub server's login answer is parsed into LoginJSON and
        // stored through the application.
        OutbackApplication.setLoginData(Host.app(), new LoginJSON(server.login(params).toString()).loginData);
    }

    protected boolean waitFor(java.util.function.BooleanSupplier condition) {
        return host.runUntil(condition, 5000);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastUrl(android.webkit.WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
