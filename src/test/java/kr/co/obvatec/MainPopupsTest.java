/*
 * Checks the two kinds of dialog ActivityMain shows when it opens: the update dialog from the
 * server's versionCheck entry, and notice dialogs from mainPopups. Notices are filtered by each
 * entry's dispGradeCd and the signed-in state. Tests edit server.data() before openMain, so the
 * next main screen reads the changed fixture. Dialogs are told apart by a view inside them:
 * iv_notice for notices, btn_confirm for the update.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.Obvatec.network.ServerApis;

/** The update popup from the version check and the notice popups by grade. */
public class MainPopupsTest extends AppTestBase {

    /**
     * ShadowDialog's list also keeps dialogs that were dismissed, so isShowing filters them out
     * before the view id picks the kind.
     */
    private List<Dialog> shown(int viewId) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private void noticesForEveryGradeCode() {
        JsonArray popups = new JsonArray();
        // Seven notices with codes POPG01 to POPG07, each linking to /event/<code>.do, so the URL
        // each one opens tells which code was shown.
        for (int code = 1; code <= 7; code++) {
            JsonObject popup = new JsonObject();
            popup.addProperty("popIdx", code);
            popup.addProperty("title", "t" + code);
            popup.addProperty("dispGradeCd", "POPG0" + code);
            popup.addProperty("imgUrl", "/images/popup/7.png");
            popup.addProperty("imgAlt", "");
            popup.addProperty("imgLnkUrl", "/event/" + code + ".do");
            popups.add(popup);
        }
        server.data().add("mainPopups", popups);
        // Sets the server version to 5.15, the same value the app reports through setVersion in
        // the delivery test.
        server.data().getAsJsonObject("versionCheck").addProperty("version", "5.15");
    }

    /** Follows each notice's image link, which closes it; answers the codes of the notices shown. */
    private List<String> followNotices(ActivityMain main) {
        List<String> codes = new ArrayList<>();
        WebView webView = main.findViewById(R.id.wv_main);
        for (Dialog notice : shown(R.id.iv_notice)) {
            notice.findViewById(R.id.iv_notice).performClick();
            String url = lastUrl(webView);
            // Cuts the code out of the URL: for ".../event/3.do" it takes what lies after the last
            // slash and before ".do", giving "3".
            codes.add(url.substring(url.lastIndexOf('/') + 1, url.indexOf(".do")));
            // Following a notice's image link also closes that notice.
            assertFalse(notice.isShowing());
        }
        return codes;
    }

    @Test
    public void noticesShowByGradeCode() throws Exception {
        noticesForEveryGradeCode();
        // Signed out, only codes 1 and 3 show; with this account signed in, codes 1, 2 and 5 show.
        assertEquals(List.of("1", "3"), followNotices(openMain()));

        storeLogin("lee@example.com", "lee1234");
        assertEquals(List.of("1", "2", "5"), followNotices(openMain()));
    }

    @Test
    public void closedNoticeStaysClosedUnlessItsCheckIsCleared() {
        openMain();
        List<Dialog> notices = shown(R.id.iv_notice);
        assertEquals(1, notices.size());
        // Closing with the check left as it is keeps this notice hidden the next time main opens.
        notices.get(0).findViewById(R.id.tv_close).performClick();
        openMain();
        assertEquals(0, shown(R.id.iv_notice).size());

        // Gives the second fixture notice a grade that shows in this state, so it appears while
        // the first stays hidden.
        server.data().getAsJsonArray("mainPopups").get(1).getAsJsonObject().addProperty("dispGradeCd", "POPG01");
        openMain();
        Dialog second = shown(R.id.iv_notice).get(0);
        // Clicking the check before closing means the notice shows again on the next open.
        second.findViewById(R.id.iv_check).performClick();
        second.findViewById(R.id.tv_close).performClick();
        openMain();
        assertEquals(1, shown(R.id.iv_notice).size());
    }

    @Test
    public void optionalUpdateCanBeSkippedForItsVersionAndLinksToTheStore() {
        openMain();
        Dialog update = shown(R.id.btn_confirm).get(0);
        assertEquals("새 버전이 나왔습니다. 업데이트하시겠습니까?", ((TextView) update.findViewById(R.id.tv_msg)).getText().toString());
        // Confirm sends a view intent for the app's store page out of the app.
        update.findViewById(R.id.btn_confirm).performClick();
        host.run(50);
        Intent store = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.Obvatec", store.getDataString());

        // Closing the optional dialog skips this version, so the next open shows no update.
        update.findViewById(R.id.btn_close).performClick();
        assertFalse(update.isShowing());
        openMain();
        assertTrue(shown(R.id.btn_confirm).isEmpty());

        // A different server version brings the dialog back, since the skip holds only for the
        // version it was made on.
        server.data().getAsJsonObject("versionCheck").addProperty("version", "5.2");
        openMain();
        assertEquals(1, shown(R.id.btn_confirm).size());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndOlderVersionsShowNothing() {
        // Type A makes the update forced: the dialog has no close button and cannot be cancelled.
        server.data().getAsJsonObject("versionCheck").addProperty("type", "A");
        openMain();
        Dialog update = shown(R.id.btn_confirm).get(0);
        assertTrue(update.findViewById(R.id.btn_close) == null);
        assertFalse(shadowOf(update).isCancelable());

        // Dismissed by hand, so the dialog does not count as showing on the next open.
        update.dismiss();
        server.data().getAsJsonObject("versionCheck").addProperty("version", "5.1");
        openMain();
        assertTrue(shown(R.id.btn_confirm).isEmpty());
        // With version 5.1 no update dialog shows, and main goes on to its main URL.
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(((ActivityMain) host.current()).findViewById(R.id.wv_main)));
    }
}
