/*
 * Drives the QR scan screen, the FirebaseInstanceIDService push handler and the
 * GpsTurnedOffReceiver through the shared host from AppTestBase, and checks what each one shows,
 * posts or reports. host.launch starts a screen from an intent and returns it, and host.run lets
 * queued main-thread work finish before the assertions read the result. Permissions are state that
 * steps share. The camera test turns host.grantPermissions off. The GPS test grants fine location
 * on the application partway through, so every step after the grant sees it.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;
import kr.co.obvatec.Constants;
import kr.co.obvatec.FirebaseInstanceIDService;
import kr.co.obvatec.FirebaseInstanceIDServiceKt;
import kr.co.obvatec.GpsOnOffListener;
import kr.co.obvatec.GpsTurnedOffReceiver;
import kr.co.obvatec.QRCodeScanActivity;
import kr.co.obvatec.UserInfoDataPool;

/** The QR scan screen, the other push service and the GPS receiver, run where the app has them. */
public class OtherVersionTest extends AppTestBase {

    /**
     * Sets only the component on the caller's intent, so any extras already on it reach the
     * screen. An empty Intent opens the screen with no texts at all.
     */
    private Activity openScan(Intent extras) {
        return host.launch(extras.setClass(Host.app(), QRCodeScanActivity.class));
    }

    @Test
    public void scanScreenShowsOnlyTheTextsItIsGivenAndCancels() {
        // Gives only a title, an empty guide and the first symbol and description pair. The guide
        // assertion below shows that an empty string counts as absent.
        Activity scan = openScan(new Intent()
                .putExtra(Constants.INTENT_DATA_QR_CODE_SCAN_TITLE, "테이블 QR")
                .putExtra(Constants.INTENT_DATA_QR_CODE_SCAN_GUIDE, "")
                .putExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_1_SYMBOL, "1.")
                .putExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_1, "테이블의 QR을 비춰 주세요"));
        assertEquals("테이블 QR", text(scan, R.id.tv_title));
        assertFalse(visible(scan, R.id.tv_guide));
        assertTrue(visible(scan, R.id.tv_desc1_symbol));
        assertTrue(visible(scan, R.id.tv_desc1));
        // tv_desc2 was never given a value, so it stays hidden. desc_bar shows because at least
        // one description text is present.
        assertFalse(visible(scan, R.id.tv_desc2));
        assertTrue(visible(scan, R.id.desc_bar));
        // Cancel finishes the screen directly, with no dialog in between.
        scan.findViewById(R.id.btn_cancel).performClick();
        assertTrue(scan.isFinishing());

        // The second symbol alone shows its own view but not desc_bar, so the bar follows the
        // description texts and not the symbols.
        Activity symbolsOnly = openScan(new Intent().putExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_2_SYMBOL, "2."));
        assertTrue(visible(symbolsOnly, R.id.tv_desc2_symbol));
        assertFalse(visible(symbolsOnly, R.id.desc_bar));
    }

    @Test
    public void refusedCameraShowsTheDialogBeforeTheScannerGetsTheResult() {
        // Refusing the grant makes the camera request come back denied, and that denial is what
        // raises the dialog.
        host.grantPermissions = false;
        Activity scan = openScan(new Intent());
        // The dialog is added only after the permission result is delivered, so queued work must
        // run before it is looked up.
        host.run(50);
        // The dialog fragment is found under the tag "QRCodeScanActivity".
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) scan).getSupportFragmentManager().findFragmentByTag("QRCodeScanActivity");
        assertEquals(scan.getString(R.string.camera_permission_denied), ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
        // The denied-camera dialog hides its left button, which leaves one way out, and the screen
        // stays open until that button is used.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.btn_left).getVisibility());
        assertFalse(scan.isFinishing());

        // btn_cancel dismisses the dialog and then finishes the screen. The dialog may be gone
        // after dismissal, so the check allows null.
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        host.run(50);
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void otherPushServiceKeepsTheTokenAndOpensMainWithTheLink() {
        // setupService runs the service through its creation, so it has a context for the
        // notification manager.
        FirebaseInstanceIDService service = Robolectric.setupService(FirebaseInstanceIDService.class);
        // The new token lands in the UserInfoDataPool singleton, where other code reads it back.
        service.onNewToken("token-3");
        assertEquals("token-3", UserInfoDataPool.INSTANCE.getPushToken());

        Bundle bundle = new Bundle();
        bundle.putString("title", "주문 완료");
        bundle.putString("body", "매장에서 준비 중입니다.");
        // The link is relative, and the tap intent carries it through unchanged.
        bundle.putString("link", "/order/3");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Notifications are not cleared first, so this reads the first one posted in this test.
        Notification notification = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("주문 완료", shadowOf(notification).getContentTitle().toString());
        assertEquals("매장에서 준비 중입니다.", shadowOf(notification).getContentText().toString());
        // The saved intent is what a tap would start: ActivityMain, with the push-start flag and
        // the link stored under the keys that FirebaseInstanceIDServiceKt exposes.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(FirebaseInstanceIDServiceKt.getKEY_PUSH_START(), false));
        assertEquals("/order/3", open.getStringExtra(FirebaseInstanceIDServiceKt.getKEY_PUSH_DATA_URL()));
    }

    @Test
    public void gpsReceiverReportsStopsBetweenStartAndStop() {
        // A one-element array lets the lambda count calls, because a captured local must be
        // effectively final.
        int[] stops = new int[1];
        GpsOnOffListener listener = () -> stops[0]++;
        LocationManager locationManager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);

        // Without location permission, start registers nothing, so a stopped GNSS status reaches
        // no listener and the count stays 0.
        GpsTurnedOffReceiver withoutPermission = new GpsTurnedOffReceiver(Host.app(), listener);
        withoutPermission.start();
        shadowOf(locationManager).simulateGnssStatusStopped();
        host.run(20);
        assertEquals(0, stops[0]);

        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh receiver is started after the grant. The count of exactly 1 below also shows
        // that the first receiver never registered.
        GpsTurnedOffReceiver receiver = new GpsTurnedOffReceiver(Host.app(), listener);
        receiver.start();
        shadowOf(locationManager).simulateGnssStatusStopped();
        host.run(20);
        assertEquals(1, stops[0]);
        // After stop, another stopped event leaves the count at 1, so stop removes the listener.
        receiver.stop();
        shadowOf(locationManager).simulateGnssStatusStopped();
        host.run(20);
        assertEquals(1, stops[0]);
    }
}
