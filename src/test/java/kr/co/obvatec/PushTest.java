/*
 * Sends data messages through OutbackFirebaseMessagingService and follows each notification's tap
 * intent. A message with a link opens ActivityMain with the link under PUSH_URL. A message with
 * contentType and url opens ActivityDelivery. receive clears notifications first, so each call
 * sees exactly its own, and returns the intent a tap would start. The main-screen test launches
 * that intent and checks the web view loads the link only after the main page finishes.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import host.Host;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.OutbackFirebaseMessagingService;
import kr.co.Obvatec.network.ServerApis;

/** Push messages: their notifications and the pages they open. */
public class PushTest extends AppTestBase {

    /**
     * Keys and values alternate, so an odd count would index past the end. Every message carries
     * the same "from" topic.
     */
    private Intent receive(String... keysAndValues) {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/outback_event");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance handles each message.
        Robolectric.setupService(OutbackFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushNotificationOpensItsPageOnMain() throws Exception {
        // An empty title still gives one notification, and its link.
        assertEquals("/event/6.do", receive("title", "", "body", "제목 없는 알림", "link", "/event/6.do").getStringExtra("PUSH_URL"));
        Intent open = receive("title", "이벤트", "body", "스테이크 할인", "link", "/event/7.do");
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        assertEquals("/event/7.do", open.getStringExtra("PUSH_URL"));

        ActivityMain main = (ActivityMain) host.launch(open);
        WebView webView = main.findViewById(R.id.wv_main);
        // The link load waits for the main page to finish. host.run then lets the queued load run
        // before lastUrl is read.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ServerApis.getWebviewMainUrl());
        host.run(1100);
        // The relative link is joined to getMainPageUrl.
        assertEquals(ServerApis.getMainPageUrl() + "/event/7.do", lastUrl(webView));

        // A second push while the main screen is up reuses that activity, and the new link loads
        // without another page-finished step.
        host.launch(receive("title", "공지", "body", "새 공지", "link", "/event/8.do"));
        assertEquals(main, host.current());
        assertEquals(ServerApis.getMainPageUrl() + "/event/8.do", lastUrl(webView));
    }

    @Test
    public void deliveryPushOpensTheDeliveryScreenAndNewTokensAreKept() {
        // A message with content, contentType and url opens ActivityDelivery with isFromFCM true,
        // and the values are copied as extras.
        Intent open = receive("title", "", "content", "주문이 접수되었습니다.", "contentType", "web", "url", "/order/list");
        assertEquals(ActivityDelivery.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromFCM", false));
        assertEquals("/order/list", open.getStringExtra("url"));
        assertEquals("web", open.getStringExtra("contentType"));
        assertEquals("/order/BR-9900", receive("title", "", "content", "배달이 시작되었습니다.", "contentType", "web", "url", "/order/BR-9900").getStringExtra("url"));

        // The new token is stored where OutbackApplication.getPushToken reads it back.
        Robolectric.setupService(OutbackFirebaseMessagingService.class).onNewToken("new-token");
        assertEquals("new-token", OutbackApplication.getPushToken(Host.app()));
    }
}
