/*
 * Drives the delivery activity under Robolectric and checks what reaches its WebView: the URL it
 * loads and the javascript: strings it evaluates, read back from the ShadowLoadedWebView script
 * list. Each test reaches the activity in one of three ways: the main page's interface call, a
 * parsed browser intent, or the open helper. It then fires page events by calling the shadow's
 * WebViewClient or WebChromeClient directly, since no real page runs. Login data and preferences
 * are stored before launching, because the assertions expect the activity to have picked them up.
 * homeLoaded has to run before any test reads the init scripts, because they are only sent once
 * the home page finishes.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import host.Host;
import host.ShadowLoadedWebView;
import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.data.data.UserInfoData;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.web.DWebInterface;

/** The delivery screen: its home page, the intents that open it, back, and its popups. */
public class DeliveryTest extends AppTestBase {
    /**
     * Home URL that the activity loads first, and that homeLoaded reports as finished; tests also
     * build inner pages by appending paths to it.
     */
    static final String HOME = "https://delivery-web.example";

    /**
     * Looks the WebView up by its layout id on the given activity, so the helpers work for
     * whichever delivery instance a test holds.
     */
    static WebView webView(Activity delivery) {
        return delivery.findViewById(R.id.webView);
    }

    /**
     * Answers the javascript: strings the shadow recorded for this WebView, in call order, so
     * index 0 is the first script sent and last() gives the most recent.
     */
    static List<String> scripts(Activity delivery) {
        return ((ShadowLoadedWebView) Shadow.extract(webView(delivery))).getScripts();
    }

    /** The home page finishes loading, as the page's server would answer it. */
    void homeLoaded(Activity delivery) {
        // Calls onPageFinished directly because nothing really loads under Robolectric, so the
        // activity's client reacts as if HOME had just finished.
        shadowOf(webView(delivery)).getWebViewClient().onPageFinished(webView(delivery), HOME);
        host.run(600);
    }

    ActivityDelivery open(Intent intent) {
        // setClass returns the same intent it was called on, so the extras and data a test put on
        // it go to ActivityDelivery.
        return (ActivityDelivery) host.launch(intent.setClass(Host.app(), ActivityDelivery.class));
    }

    @Test
    public void mainPagesDeliveryCallOpensTheHomeAndSendsTheInitValues() throws Exception {
        // A stored member login makes the login info carry member fields, and the FCM token stored
        // next becomes both onDeviceToken's argument and deviceKey.
        storeLogin("hong", "pass1234");
        SharedPrefData.putString(Host.app(), SharedPrefData.FCM_TOKEN_S, "token-7");
        ActivityMain main = openMain();
        ((DWebInterface) shadowOf((WebView) main.findViewById(R.id.wv_main)).getJavascriptInterface("OutbackInterface")).callDelivery();
        // The interface call starts ActivityDelivery, which becomes the current activity and loads
        // HOME with its loading view showing.
        host.run(50);
        Activity delivery = host.current();
        assertTrue(delivery instanceof ActivityDelivery);
        assertEquals(HOME, lastUrl(webView(delivery)));
        assertTrue(visible(delivery, R.id.view_loading));

        // Once the home page finishes, the loading view hides and three scripts go out in order:
        // device token, login info JSON, then version.
        homeLoaded(delivery);
        assertFalse(visible(delivery, R.id.view_loading));
        List<String> scripts = scripts(delivery);
        assertEquals("javascript:onDeviceToken(\"token-7\");", scripts.get(0));
        assertTrue(scripts.get(1), scripts.get(1).startsWith("javascript:onLoginInfo('{\"deviceKey\":\"token-7\",\"memberIdx\":\"1001\",\"memberID\":\"hong\","));
        assertTrue(scripts.get(1).contains("\"tempMember\":\"N\""));
        assertEquals("javascript:setVersion('5.15');", scripts.get(2));

        // A second finish of the same page adds nothing, so the init values are sent only once and
        // the count stays at three.
        homeLoaded(delivery);
        assertEquals(3, scripts.size());
    }

    @Test
    public void guestGetsATempMemberLoginInfo() {
        LoginData guest = new LoginData();
        guest.loginResult = "0";
        // Runs once with an empty UserInfoData and once with null; both must give the same
        // temp-member JSON.
        for (UserInfoData info : new UserInfoData[] {new UserInfoData(), null}) {
            guest.userInfoData = info;
            OutbackApplication.setLoginData(Host.app(), guest);
            ActivityDelivery delivery = open(new Intent());
            homeLoaded(delivery);
            // With no stored token and no member info, deviceKey is empty and tempMember is Y;
            // get(0) being this call shows that no onDeviceToken script comes before it when there
            // is no token.
            assertEquals("javascript:onLoginInfo('{\"deviceKey\":\"\",\"tempMember\":\"Y\"}');", scripts(delivery).get(0));
            // Finishes each instance so the next round launches a fresh activity rather than
            // reusing this one.
            delivery.finish();
            host.run(50);
        }
    }

    @Test
    public void deepLinksMapToTheirPagesAndWaitForTheFirstLoad() throws Exception {
        storeLogin("hong", "pass1234");
        // A web page's link with the app's scheme, as a browser hands it on.
        ActivityDelivery delivery = (ActivityDelivery) host.launch(
                Intent.parseUri("intent://delivery#Intent;scheme=obvatec;S.type=G;S.item=55;end", Intent.URI_INTENT_SCHEME));
        // The intent string is parsed the way a browser hands on an app-scheme link. It must
        // resolve to an exported activity, or nothing outside the app could start it.
        assertTrue(Host.app().getPackageManager().resolveActivity(delivery.getIntent(), 0).activityInfo.exported);
        // Type G with item 55 maps to the giftshop regist path, which is saved in OPEN_PAGE until
        // the page has loaded.
        assertEquals("/member/giftshop/regist/55", SharedPrefData.getString(Host.app(), SharedPrefData.OPEN_PAGE, ""));
        homeLoaded(delivery);
        // After the first load the saved path goes out through setOpenPage and OPEN_PAGE is
        // emptied, so a later load does not reopen it.
        assertEquals("javascript:setOpenPage('/member/giftshop/regist/55');", last(scripts(delivery)));
        assertEquals("", SharedPrefData.getString(Host.app(), SharedPrefData.OPEN_PAGE, ""));

        // Type codes paired with the item 9: C, SGC and SGM build a path that ends in the item,
        // while S and SM give the bare item to showMenu.
        String[][] links = {{"C", "/member/coupon/regist/9"}, {"S", "9"}, {"SM", "9"},
                {"SGC", "/member/giftshop/card/9"}, {"SGM", "/member/giftshop/menu/9"}};
        String[] scripts = {"javascript:setOpenPage('/member/coupon/regist/9');", "javascript:showMenu(9);", "javascript:showMenu(9);",
                "javascript:setOpenPage('/member/giftshop/card/9');", "javascript:setOpenPage('/member/giftshop/menu/9');"};
        for (int i = 0; i < links.length; i++) {
            // The home page has already loaded, so each new intent reaches the same running
            // activity and its script is sent at once; the test reads it from that first instance.
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("obvatec://delivery")).putExtra("type", links[i][0]).putExtra("item", "9"));
            assertEquals(scripts[i], last(scripts(delivery)));
        }
        // A dUrl extra passes its path to setOpenPage unchanged.
        open(new Intent().putExtra("dUrl", "/event/3"));
        assertEquals("javascript:setOpenPage('/event/3');", last(scripts(delivery)));
        // With contentType web, a relative url opens inside the page; an absolute one is sent out
        // of the app as an intent, and the delivery screen stays current.
        open(new Intent().putExtra("contentType", "web").putExtra("url", "/noti/1"));
        assertEquals("javascript:setOpenPage('/noti/1');", last(scripts(delivery)));
        open(new Intent().putExtra("contentType", "web").putExtra("url", "https://www.example.com/ad"));
        assertEquals("https://www.example.com/ad", host.outsideIntents().get(0).getDataString());
        assertSame(delivery, host.current());
    }

    @Test
    public void backFollowsItsRules() {
        ActivityDelivery delivery = open(new Intent());
        WebView webView = webView(delivery);
        homeLoaded(delivery);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on another origin does not register the App interface, and back on that page does
        // not call goBack.
        client.shouldOverrideUrlLoading(webView, "https://pay.example.com/card");
        assertNull(shadowOf(webView).getJavascriptInterface("App"));
        delivery.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        // intent: URLs are consumed by the client, which returns true for them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:#Intent;package=com.example.pay;end"));
        // Back on the easypay step page and on the order-completed page also never calls goBack;
        // the count is still 0 after both.
        webView.loadUrl(HOME + "/easypay/step.jsp");
        delivery.onBackPressed();
        webView.loadUrl(HOME + "/order/payprepaid/orderCompleted");
        delivery.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        // Only after a HOME page goes through the client is the App interface added, and back then
        // calls goBack exactly once.
        client.shouldOverrideUrlLoading(webView, HOME + "/menu/list");
        assertNotNull(shadowOf(webView).getJavascriptInterface("App"));
        delivery.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Back on the error page reloads HOME and clears the history instead of closing the
        // activity.
        webView.loadUrl(HOME + "/error.html");
        delivery.onBackPressed();
        assertEquals(HOME, lastUrl(webView));
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(delivery.isFinishing());

        // With the history cleared, back on an ordinary page finishes the activity.
        webView.loadUrl(HOME + "/menu/1");
        delivery.onBackPressed();
        assertTrue(delivery.isFinishing());
    }

    @Test
    public void popupWindowsOpenInASecondWebViewAndBackClosesThemFirst() {
        ActivityDelivery delivery = open(new Intent());
        WebView webView = webView(delivery);
        FrameLayout frame = (FrameLayout) webView.getParent();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // onCreateWindow hands its new WebView back through the WebViewTransport in message.obj,
        // so the message needs a target handler and that transport.
        Message message = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();

        // The popup is added as the top child of the frame that holds the main WebView.
        chrome.onCreateWindow(webView, false, true, message);
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        assertSame(popup, frame.getChildAt(frame.getChildCount() - 1));
        // The popup's own chrome client takes it back out of the frame when the window closes.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(-1, frame.indexOfChild(popup));

        // Message.obtain(message) copies the first message, transport included, to open a second
        // popup.
        chrome.onCreateWindow(webView, false, true, Message.obtain(message));
        // Back with a popup open closes it and posts onPccResult with resultCode1 of 1 to the page
        // instead of finishing, leaving two children in the frame.
        delivery.onBackPressed();
        assertEquals(2, frame.getChildCount());
        assertEquals("javascript:window.postMessage({'func': 'onPccResult', 'message': '{\"resultCode1\":1}'}, '*');", last(scripts(delivery)));
        assertFalse(delivery.isFinishing());
    }

    @Test
    public void scriptAlertAndConfirmAskTheUser() {
        ActivityDelivery delivery = open(new Intent());
        WebView webView = webView(delivery);
        boolean[] confirmed = new boolean[1];
        // The receiver records the user's answer: confirmed[0] stays false after a cancel and
        // turns true after a confirm.
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, HOME, "주문을 취소할까요?", result);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the confirm's JsResult.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(50);
        assertTrue(shadowOf(result).wasCancelled());
        assertFalse(confirmed[0]);

        // The same result is reused; the alert's positive button confirms it, so the receiver now
        // sees true.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, HOME, "담았습니다", result);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertTrue(confirmed[0]);
    }

    @Test
    public void fusedLocationReachesThePage() throws Exception {
        ActivityDelivery delivery = open(new Intent());
        homeLoaded(delivery);
        Location here = new Location("fused");
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        // locationCallback is private, so reflection fetches it to feed a fused result without any
        // location service running.
        java.lang.reflect.Field callback = ActivityDelivery.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(delivery)).onLocationResult(LocationResult.create(Collections.singletonList(here)));

        // The location reaches the page as JSON with lng before lat, and the activity keeps the
        // same object as its current location.
        assertEquals("javascript:didUpdateLocation('{\"lng\":127.0,\"lat\":37.5}');", last(scripts(delivery)));
        assertSame(here, delivery.getCurrentLocation());

        // requestCurrentLocation on the App interface sends exactly one more script, repeating the
        // location kept from the callback.
        int sent = scripts(delivery).size();
        ((kr.co.Obvatec.delivery.web.WebViewInterface) shadowOf(webView(delivery)).getJavascriptInterface("App")).requestCurrentLocation();
        host.run(50);
        assertEquals(sent + 1, scripts(delivery).size());
        assertEquals("javascript:didUpdateLocation('{\"lng\":127.0,\"lat\":37.5}');", last(scripts(delivery)));
    }

    /**
     * Answers the most recent entry; on an empty list get(-1) throws, which fails the test.
     */
    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
