/*
 * Tests the delivery screen's App interface. Each test opens the delivery activity through main's
 * WebView interface and fires the page's finish by hand. It then calls App methods directly and
 * checks the effect in shared preferences, toasts, the host's outside intents, the scripts the
 * WebView ran, or the screen stack. Other apps are played by a contacts provider and by a package
 * installed into the shadow package manager.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.delivery.web.WebFragment;
import kr.co.Obvatec.delivery.web.WebViewInterface;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.web.DWebInterface;

/** The delivery page's App calls, each doing what its name says. */
public class DeliveryCallsTest extends AppTestBase {

    /** The phone's contacts, as the contacts app's provider answers a picked contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has no storage to open.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets one row whose two values fill the requested columns in order.
            // MatrixCursor rejects a row whose length differs from the projection, so the
            // projection must have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"김영희", "010-2222-3333"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set by openFromMain so later checks can compare the top of the stack with this main
     * instance.
     */
    private ActivityMain main;

    private ActivityDelivery openFromMain() {
        main = openMain();
        ((DWebInterface) shadowOf((WebView) main.findViewById(R.id.wv_main)).getJavascriptInterface("OutbackInterface")).callDelivery();
        host.run(50);
        ActivityDelivery delivery = (ActivityDelivery) host.current();
        // The shadow WebView never calls its client, so the page's finish is fired by hand with
        // the home URL.
        shadowOf(DeliveryTest.webView(delivery)).getWebViewClient().onPageFinished(DeliveryTest.webView(delivery), DeliveryTest.HOME);
        host.run(50);
        return delivery;
    }

    private static WebViewInterface app(Activity delivery) {
        return (WebViewInterface) shadowOf(DeliveryTest.webView(delivery)).getJavascriptInterface("App");
    }

    private Intent outside(String action) {
        // The first outside intent with the action; get throws if there is none, which fails the
        // test.
        return host.outsideIntents().stream().filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    private static String lastScript(Activity delivery) {
        return DeliveryTest.last(DeliveryTest.scripts(delivery));
    }

    @Test
    public void pageCallsForToastTokenLocationPushAndLoginInfo() {
        // Stored before the screen opens, so getToken reads it.
        SharedPrefData.putString(Host.app(), SharedPrefData.FCM_TOKEN_S, "token-9");
        ActivityDelivery delivery = openFromMain();
        WebViewInterface app = app(delivery);

        app.showToast("담았습니다");
        assertEquals("담았습니다", latestToast());
        assertEquals("token-9", app.getToken());

        // Empty until the fragment is given a location; after that it holds the 37.5/127.0 pair in
        // the format checked below.
        assertEquals("", app.getLocation());
        Location here = new Location("fused");
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        ((WebFragment) delivery.getSupportFragmentManager().findFragmentById(R.id.contentFrame)).setLocation(here);
        assertEquals("{'lat':37.5,'lng':127.0}", app.getLocation());

        app.setPushYn("N");
        // Each check uses the opposite default, so a value that was never written would fail it.
        assertFalse(SharedPrefData.getBoolean(Host.app(), SharedPrefData.IS_PUSH, true));
        app.setPushYn("Y");
        assertTrue(SharedPrefData.getBoolean(Host.app(), SharedPrefData.IS_PUSH, false));

        app.setLoginInfo("{\"id\":\"guest\"}");
        assertEquals("{\"id\":\"guest\"}", SharedPrefData.getString(Host.app(), SharedPrefData.LOGIN_INFO, ""));
        app.setLogout("");
        // The default is null, so the check passes only if logout writes an empty value rather
        // than leaving the key missing.
        assertEquals("", SharedPrefData.getString(Host.app(), SharedPrefData.LOGIN_INFO, null));

        app.setGeoLocationYn("N");
        assertEquals("N", SharedPrefData.getString(Host.app(), SharedPrefData.IS_GEO_LOCATION, ""));
    }

    @Test
    public void pickedContactGoesBackToThePage() {
        // Registered under the contacts authority, so the app's query of the picked Uri reaches
        // this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ActivityDelivery delivery = openFromMain();
        app(delivery).requestContact("");
        host.run(50);
        // No activity of this app handles ACTION_PICK, so the host records the intent as outside
        // instead of starting it.
        Intent pick = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The host hands results only to its own screens, so the contact picker's answer is
        // delivered to the delivery activity by hand; the provider ignores the Uri's id.
        shadowOf(delivery).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The page gets a script call whose argument is the contact as JSON, escaped once more to
        // sit inside a JavaScript string.
        assertEquals("javascript:onReceivedContact(\"{\\\"name\\\":\\\"김영희\\\",\\\"phonenumber\\\":\\\"010-2222-3333\\\"}\");",
                lastScript(delivery));
    }

    @Test
    public void shareCallsHandTheirContentToOtherApps() {
        ActivityDelivery delivery = openFromMain();
        WebViewInterface app = app(delivery);
        String template = "{\"objectType\":\"feed\",\"content\":{\"title\":\"스테이크 선물\",\"imageUrl\":\"https://img.example.com/1.png\"}}";
        app.shareGift(template);
        host.run(50);
        // No messaging app is installed yet, so the gift share starts nothing.
        assertTrue(host.outsideIntents().isEmpty());

        PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        shadowOf(Host.app().getPackageManager()).installPackage(kakaoTalk);
        ComponentName splash = new ComponentName("com.kakao.talk", "com.kakao.talk.Splash");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(splash);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a launcher activity under that package the app now finds the messaging app, and the
        // next share is sent to it.
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(splash, launcher);
        app.shareGift(template);
        host.run(50);
        // The list was empty before, so index 0 is the gift intent.
        Intent gift = host.outsideIntents().get(0);
        assertEquals("com.kakao.talk", gift.getPackage());
        assertTrue(gift.getStringExtra("template_json").contains("스테이크 선물"));

        app.shareInstagram("{\"title\":\"이벤트\",\"url\":\"https://www.example.com/e/1\"}");
        app.openWeb("https://www.example.com/store");
        host.run(50);
        // The second share goes through a chooser; the wrapped intent's text is the title, a
        // space, a newline, a label and the URL.
        Intent shared = outside(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("이벤트 \n바로가기 : https://www.example.com/e/1", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.example.com/store", outside(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void loginRequestSendsTheInitValuesOrHandsAMoveUrlToMain() {
        ActivityDelivery delivery = openFromMain();
        app(delivery).requestLogin();
        host.run(50);
        Activity login = host.current();
        assertTrue(login instanceof ActivityLogin);
        ((android.widget.TextView) login.findViewById(R.id.et_id)).setText("hong");
        ((android.widget.TextView) login.findViewById(R.id.et_pw)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        // The waitFor result is not checked; the script checks below fail if delivery never comes
        // back on top.
        waitFor(() -> host.current() == delivery);
        // After login the page is given the init values: the newest script sets the version, and
        // an earlier one carries the member ID.
        assertTrue(lastScript(delivery).startsWith("javascript:setVersion("));
        assertTrue(DeliveryTest.scripts(delivery).stream().anyMatch(s -> s.contains("\"memberID\":\"hong\"")));

        app(delivery).requestLogin();
        host.run(50);
        // The join button on the second login screen hands the join URL to main and closes
        // delivery.
        host.current().findViewById(R.id.btn_join).performClick();
        waitFor(() -> host.current() == main);
        assertTrue(delivery.isFinishing());
        assertEquals(ServerApis.getWebviewJoinUrl(), lastUrl(main.findViewById(R.id.wv_main)));
    }

    @Test
    public void preOrderAndBackToMainMoveThroughTheApp() {
        ActivityDelivery delivery = openFromMain();
        WebView webView = DeliveryTest.webView(delivery);
        // These four loads build the history that the pre-order call moves through.
        webView.loadUrl(DeliveryTest.HOME);
        webView.loadUrl(DeliveryTest.HOME + "/order/payprepaid");
        webView.loadUrl(DeliveryTest.HOME + "/giftshop/gift");
        webView.loadUrl(DeliveryTest.HOME + "/menu/2");
        app(delivery).goPreOrderPage();
        host.run(50);
        // After the call the WebView is on the gift page, one entry before the last one loaded.
        assertEquals(DeliveryTest.HOME + "/giftshop/gift", webView.getUrl());

        app(delivery).onGoOutback();
        host.run(50);
        assertTrue(delivery.isFinishing());
        assertSame(main, host.current());
        // Going back to main is a change in the host's stack, so no outside intent is recorded.
        assertTrue(host.outsideIntents().isEmpty());
    }
}
