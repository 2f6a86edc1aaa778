/*
 * Opens PopupWebViewActivity with one JSON extra that names a url, headers, a title, a watch text
 * and a callback name. The tests then call the WebViewClient and WebChromeClient it installs
 * directly, in the order a page would trigger them. Results are read from the shadow web view,
 * from host.outsideIntents() for intents sent out of the app, and from the fragment manager for
 * dialogs. One test builds a CommonWebViewClient bound to ActivityMain, to show that its
 * page-finished handling reaches the main screen's loading overlay.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import host.Host;
import kr.co.obvatec.Constants;
import kr.co.obvatec.PopupWebViewActivity;

/** The popup web view screen of the other version, with its common web and chrome clients. */
public class PopupWebViewTest extends AppTestBase {

    /**
     * The whole configuration goes in as one string under INTENT_DATA_JSON_STRING. The launch
     * yields null when the screen does not stay up, as with a JSON that has no url.
     */
    private PopupWebViewActivity open(String json) {
        return (PopupWebViewActivity) host.launch(new Intent(Host.app(), PopupWebViewActivity.class)
                .putExtra(Constants.INTENT_DATA_JSON_STRING, json));
    }

    private PopupWebViewActivity openEvent() {
        // The url is on the test server, so later links to the same host count as the same site.
        // The watch text "/payment/done" and the callback "onPaid" are what the watch test
        // triggers.
        return open("{\"url\":\"" + server.baseUrl() + "/event/list.do\",\"headers\":{\"X-App\":\"popup\"},"
                + "\"title\":\"이벤트\",\"watch\":\"/payment/done\",\"callback\":\"onPaid\"}");
    }

    private static WebView webView(Activity popup) {
        return popup.findViewById(R.id.webView);
    }

    @Test
    public void loadsThePageWithItsHeadersOnTheSameHostAndShowsTheTitle() {
        PopupWebViewActivity popup = openEvent();
        WebView webView = webView(popup);
        assertEquals(server.baseUrl() + "/event/list.do", lastUrl(webView));
        assertEquals("popup", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-App"));
        assertEquals("이벤트", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A same-host link is claimed (true) and loaded again with the same X-App header, so the
        // configured headers follow pages within the host.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/event/7.do"));
        assertEquals("popup", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-App"));
        // A link to another host also loads in this view, but with no extra headers, so the
        // recorded header map is null.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/terms"));
        assertEquals("https://www.example.com/terms", lastUrl(webView));
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());

        // Back steps one page back in the web view history, from the other-host page to
        // "/event/7.do", and leaves the screen open. Only btn_close finishes it.
        popup.onBackPressed();
        assertEquals(server.baseUrl() + "/event/7.do", webView.getUrl());
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aLinkHoldingTheWatchTextEndsTheScreenWithTheCallback() {
        PopupWebViewActivity popup = openEvent();
        WebView webView = webView(popup);
        // A link that holds the watch text finishes the screen with RESULT_OK and a true
        // INTENT_DATA_WATCH_CALLBACK extra. The query after the watch text does not prevent the
        // match.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/payment/done?id=3");
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(shadowOf(popup).getResultIntent().getBooleanExtra(Constants.INTENT_DATA_WATCH_CALLBACK, false));

        // Without a url the screen closes at once, so no activity comes back from the launch.
        assertNull(open("{\"title\":\"no url\"}"));
    }

    @Test
    public void schemesRouteToTheirApps() {
        PopupWebViewActivity popup = openEvent();
        WebView webView = webView(popup);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "intent://scan#Intent;scheme=zxing;package=com.example.scan;end");
        client.shouldOverrideUrlLoading(webView, "tel:0212345678");
        client.shouldOverrideUrlLoading(webView, "mailto:help@example.com");
        client.shouldOverrideUrlLoading(webView, "https://img.example.com/menu.png");
        // about:blank returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "about:blank"));
        // A link naming one of the app's own screens is matched by filters only, so it opens no screen.
        client.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=examplepay;component=kr.co.Obvatec/.ActivityLogin;end");
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=examplepay"));
        // The outside starts are posted, so they must run before outsideIntents is read.
        host.run(50);

        assertEquals("com.example.scan", host.outsideIntents().get(0).getPackage());
        assertEquals(Intent.ACTION_DIAL, host.outsideIntents().get(1).getAction());
        assertEquals(Intent.ACTION_SENDTO, host.outsideIntents().get(2).getAction());
        assertEquals("image/png", host.outsideIntents().get(3).getType());
        assertSame(popup, host.current());
        // The fifth outside intent comes from the link naming an app screen, and it is sent with
        // its component removed.
        assertNull(host.outsideIntents().get(4).getComponent());
        // None of these links loaded in the popup's own view, which still shows the first page.
        assertEquals(server.baseUrl() + "/event/list.do", lastUrl(webView));
    }

    @Test
    public void mainPageLoadOfTheWebDomainClosesTheMainLoadingOverlay() {
        ActivityMain main = openMain();
        // The overlay is made visible first, so the assertion shows the page-finished call is what
        // hides it.
        main.findViewById(R.id.rl_loading).setVisibility(android.view.View.VISIBLE);
        // The client is bound to the main screen but is given the popup's web view. Finishing a
        // load of the web domain's root is what closes the overlay on ActivityMain.
        new kr.co.obvatec.CommonWebViewClient(main).onPageFinished(webView(openEvent()), "https://" + Constants.WEB_DOMAIN + "/");
        assertFalse(visible(main, R.id.rl_loading));
    }

    @Test
    public void scriptDialogsFileChooserAndNewWindows() {
        PopupWebViewActivity popup = openEvent();
        WebView webView = webView(popup);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        boolean[] confirmed = new boolean[1];
        // The listener records whether the alert was confirmed through the JsResult.
        JsResult alert = new JsResult(done -> confirmed[0] = done.getResult());
        chrome.onJsAlert(webView, "", "저장되었습니다", alert);
        host.run(50);
        // The alert appears as a DialogFragment, and it is the first fragment because no earlier
        // one was added.
        Dialog dialog = ((DialogFragment) popup.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals("저장되었습니다", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // btn_right confirms: the JsResult reports true and the dialog is dismissed.
        dialog.findViewById(R.id.btn_right).performClick();
        host.run(50);
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());

        JsResult confirm = new JsResult(done -> { });
        chrome.onJsConfirm(webView, "", "삭제할까요?", confirm);
        host.run(50);
        // The confirm dialog is the newest fragment, at the end of the list, because the alert's
        // fragment may still be listed.
        Fragment last = popup.getSupportFragmentManager().getFragments().get(popup.getSupportFragmentManager().getFragments().size() - 1);
        ((DialogFragment) last).getDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(shadowOf(confirm).wasCancelled());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Returning true claims the file request. The picker is started as an outside intent, and
        // it is the first one in this test.
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        host.run(50);
        Intent picker = host.outsideIntents().get(0);
        Uri photo = Uri.parse("content://media/external/images/1");
        // A RESULT_OK carrying one data URI hands exactly that URI, as a one-element array, to the
        // callback.
        shadowOf(popup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);

        // onCreateWindow takes the link from the hit test result, so an anchor is set before each
        // call.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/faq"));
        Message message = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
        // The new window's web view is handed back through the transport placed in message.obj.
        message.obj = webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
        // A plain https link opens a new web view, shown in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Links the popup window can't hand on (malformed, or no app and no store) leave it as it is.
        shadowOf(Host.app()).checkActivities(true);
        assertFalse(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request("intent://x#Intent;scheme=examplepay")));
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request("intent://x#Intent;scheme=examplepay;end")));
        // Turned back off so that later starts are recorded without needing a matching activity.
        shadowOf(Host.app()).checkActivities(false);
        // Closing the window dismisses the dialog that held it.
        shadowOf(window).getWebChromeClient().onCloseWindow(window);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A PDF link opens no window. With no app able to view it, the screen shows the no-browser
        // toast and no dialog.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/KR/PDF?id=menu"));
        // Message.obtain(message) copies the target and the same transport for a second call.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(message)));
        host.run(50);
        assertEquals(popup.getString(R.string.toast_msg_no_ext_browser), latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String pdf = "https://www.example.com/KR/PDF?id=menu";
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdf";
        // Registering a handler for ACTION_VIEW with application/pdf makes a viewer available.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(pdf), "application/pdf"), viewer);
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(message)));
        host.run(50);
        // The link now goes out as a typed view intent. It sits at index 1 because the file picker
        // is at index 0.
        assertEquals(pdf, host.outsideIntents().get(1).getDataString());
        assertEquals("application/pdf", host.outsideIntents().get(1).getType());
    }

    /**
     * Builds a minimal main-frame GET request with a gesture, for the request-based
     * shouldOverrideUrlLoading that the new window's client is called with.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }
}
