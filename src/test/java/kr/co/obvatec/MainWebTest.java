/*
 * Calls the main page's JavaScript interface and the WebView's client and download listener
 * directly, then checks what the app does in response. The checks cover URLs loaded, intents sent
 * out of the app, extra headers, dialogs, permission requests, saved files and notifications.
 * Location fixes, package lookups and notifications go through Robolectric shadows, and the
 * signed-in state comes from the base class's storeLogin.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import host.Host;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.web.DWebInterface;

/** The main page's OutbackInterface calls, its link handling and its downloads. */
public class MainWebTest extends AppTestBase {

    /**
     * Fetches the interface object main registered on its WebView, so tests call its methods the
     * way the page would.
     */
    private static DWebInterface outbackInterface(ActivityMain main) {
        return (DWebInterface) shadowOf((WebView) main.findViewById(R.id.wv_main)).getJavascriptInterface("OutbackInterface");
    }

    @Test
    public void pageCallsReachTheApp() throws Exception {
        // Grants fine location first so that main receives the simulated GPS fix below.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPrefData.putString(Host.app(), SharedPrefData.FCM_TOKEN_S, "push-token-1");
        storeLogin("hong", "pass1234");
        ActivityMain main = openMain();
        DWebInterface page = outbackInterface(main);
        WebView webView = main.findViewById(R.id.wv_main);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.56);
        here.setLongitude(126.97);
        // A simulated GPS fix reaches main, and getLocation answers latitude first, then
        // longitude.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host.run(50);
        assertArrayEquals(new double[] {37.56, 126.97}, page.getLocation(), 0);

        assertEquals("push-token-1", page.getPushToken());
        // The push flag round-trips: getPushNotiYn reads back the last value the page set.
        page.setPushNotiYn("N");
        assertEquals("N", page.getPushNotiYn());
        page.setPushNotiYn("Y");
        assertEquals("Y", page.getPushNotiYn());

        // moveUrl with 1 loads the URL in the main WebView; with 2 it sends the URL out of the app
        // as an intent.
        page.moveUrl(1, ServerApis.getWebviewStoreUrl());
        assertEquals(ServerApis.getWebviewStoreUrl(), lastUrl(webView));
        page.moveUrl(2, "https://www.example.com/");
        host.run(50);
        assertEquals("https://www.example.com/", host.outsideIntents().get(0).getDataString());

        page.callDelivery();
        host.run(50);
        assertTrue(host.current() instanceof ActivityDelivery);
        host.current().finish();
        host.run(50);

        page.callLogin("hong");
        host.run(50);
        assertTrue(host.current() instanceof ActivityLogin);
        host.current().finish();
        host.run(50);

        // callLogout signs the member out and sends main back to its main URL.
        page.callLogout();
        assertTrue(waitFor(() -> OutbackApplication.getLoginData(Host.app()) == null));
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));
    }

    @Test
    public void linksOpenTheirAppsAndTheTokenGoesOnlyToTheStartOrigin() throws Exception {
        storeLogin("hong", "pass1234");
        ActivityMain main = openMain();
        WebView webView = main.findViewById(R.id.wv_main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Empties the start URL so the next load through the client records it.
        OutbackApplication.setWebviewStartUrl("");

        // The first load records the start URL; pages on that origin carry the login token header,
        // while a different origin loads with no token.
        assertTrue(client.shouldOverrideUrlLoading(webView, ServerApis.getWebviewMainUrl()));
        assertEquals(ServerApis.getWebviewMainUrl(), OutbackApplication.getWebviewStartUrl());
        assertEquals(OutbackApplication.getUserLoginToken(Host.app()), shadowOf(webView).getLastAdditionalHttpHeaders().get("userLoginToken"));
        client.shouldOverrideUrlLoading(webView, ServerApis.getWebviewStoreUrl());
        assertEquals(OutbackApplication.getUserLoginToken(Host.app()), shadowOf(webView).getLastAdditionalHttpHeaders().get("userLoginToken"));
        client.shouldOverrideUrlLoading(webView, "https://pay.example.com/checkout");
        assertEquals("https://pay.example.com/checkout", lastUrl(webView));
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("userLoginToken"));

        // tel: links open the dialer.
        client.shouldOverrideUrlLoading(webView, "tel:0212345678");
        host.run(50);
        assertEquals(Intent.ACTION_DIAL, host.outsideIntents().get(0).getAction());

        // With checkActivities on, startActivity fails for intents nothing resolves, so only the
        // store link registered next can open.
        shadowOf(Host.app()).checkActivities(true);
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.pay")), store);
        // The intent's package has no activity to open it, so the client falls back to that
        // package's store page and reports the URL as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://pay?key=7#Intent;scheme=examplepay;package=com.example.pay;end"));
        host.run(50);
        assertEquals("market://details?id=com.example.pay", host.outsideIntents().get(1).getDataString());
        // An intent URI with no #Intent part is not handled, and false leaves it to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent://no-intent-part"));
    }

    @Test
    public void sslErrorIsShownAndTheLoadCancelled() {
        ActivityMain main = openMain();
        WebView webView = main.findViewById(R.id.wv_main);
        boolean[] answer = new boolean[2];
        // Records which of proceed and cancel the client's dialog calls in the end.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, ServerApis.getWebviewMainUrl()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the SSL dialog cancels the load; proceed is never called.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertFalse(answer[0]);
        assertTrue(answer[1]);
    }

    @Test
    public void downloadsAskForStorageThenSaveDataUrlsOrHandOthersToDownloadManager() {
        ActivityMain main = openMain();
        DownloadListener download = shadowOf((WebView) main.findViewById(R.id.wv_main)).getDownloadListener();

        // Before storage permission is granted, a download only shows a toast and requests
        // WRITE_EXTERNAL_STORAGE.
        download.onDownloadStart("data:text/plain;base64,aGVsbG8=", "UA", "", "text/plain", 5);
        assertEquals("파일 다운로드를 위해\n동의가 필요합니다.", latestToast());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Once the host has answered that request, the same data URL is saved.
        host.run(50);
        download.onDownloadStart("data:text/plain;base64,aGVsbG8=", "UA", "", "text/plain", 5);
        // The data URL is written to the public Downloads folder with an extension taken from the
        // MIME subtype, so text/plain gives ".plain", and the file holds the 5 bytes passed as the
        // length.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".plain"));
        assertEquals(5, saved[0].length());
        List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification opens the file through the FileProvider content URI, with read
        // permission granted and an immutable PendingIntent.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("content://kr.co.Obvatec.fileprovider/download/" + saved[0].getName(), open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((shadowOf(notifications.get(0).contentIntent).getFlags() & android.app.PendingIntent.FLAG_IMMUTABLE) != 0);
        // Android 8 and later drop a notification without a channel from an app targeting them.
        assertTrue(notifications.get(0).getChannelId() != null || main.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);

        // An http URL goes to DownloadManager as a single request, titled with the filename from
        // the content disposition.
        download.onDownloadStart(ServerApis.getMainPageUrl() + "/files/menu.pdf", "UA", "attachment; filename=menu.pdf", "application/pdf", 100);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("menu.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
    }
}
