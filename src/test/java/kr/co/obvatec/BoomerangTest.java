/*
 * Tests the member card. One test stores a login for a member with a card, opens the card from
 * main's bottom bar, and checks the texts and images filled from the stub server's answers before
 * closing back to main. One destroys cards before and after their answers arrive. One checks the
 * alerts for a signed-out user and for a member without a card.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.Obvatec.network.ServerApis;

/** The member card, opened from the main screen's bottom bar. */
public class BoomerangTest extends AppTestBase {

    @Test
    public void memberCardShowsTheMemberWithCardAndBarcodeImages() throws Exception {
        storeLogin("hong", "pass1234");
        ActivityMain main = openMain();
        main.findViewById(R.id.btn_barcode).performClick();
        host.run(50);
        Activity card = host.current();
        assertTrue(card instanceof ActivityBoomerang);

        // The answers arrive asynchronously; the points field being filled marks that the texts
        // checked below are set.
        assertTrue(waitFor(() -> text(card, R.id.tv_point).length() > 0));
        assertEquals("홍길동님은 VIP GOLD입니다.", text(card, R.id.tv_boomerang_grade));
        assertEquals("12,345", text(card, R.id.tv_point));
        assertEquals("3", text(card, R.id.tv_coupon));
        assertEquals("1234 5678 9012 3456", text(card, R.id.tv_barcode));
        assertTrue(waitFor(() -> ((ImageView) card.findViewById(R.id.iv_card)).getDrawable() != null
                && ((ImageView) card.findViewById(R.id.iv_barcode)).getDrawable() != null));
        // The images arrive after the texts; one more step lets layout measure the barcode text
        // and refresh button so their heights are above zero.
        host.run(50);
        assertTrue(card.findViewById(R.id.tv_barcode).getHeight() > 0 && card.findViewById(R.id.btn_refresh).getHeight() > 0);

        card.findViewById(R.id.btn_close).performClick();
        host.run(50);
        assertEquals(main, host.current());
    }

    @Test
    public void cardClosedBeforeItsAnswersArriveLoadsNothing() throws Exception {
        storeLogin("hong", "pass1234");
        // Built outside the host and destroyed at once; the second of looper time lets its calls
        // answer after destroy, and the test passes if nothing throws.
        Robolectric.buildActivity(ActivityBoomerang.class).setup().pause().stop().destroy();
        host.run(1000);

        ActivityController<ActivityBoomerang> card = Robolectric.buildActivity(ActivityBoomerang.class).setup();
        assertTrue(waitFor(() -> !text(card.get(), R.id.tv_point).isEmpty()));
        card.pause().stop().destroy();
        host.run(1000);
    }

    @Test
    public void cardNeedsSignInAndARegisteredCard() throws Exception {
        ActivityMain main = openMain();
        main.findViewById(R.id.btn_barcode).performClick();
        assertEquals(main.getString(R.string.go_login), alertMessage());

        storeLogin("kim", "kim5678");
        main.findViewById(R.id.btn_barcode).performClick();
        assertEquals(main.getString(R.string.no_boomerang), alertMessage());
        // This member has no card, so the positive button loads the card join page into main's
        // WebView.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertEquals(ServerApis.getBoomerangJoinUrl(), lastUrl(main.findViewById(R.id.wv_main)));
    }
}
