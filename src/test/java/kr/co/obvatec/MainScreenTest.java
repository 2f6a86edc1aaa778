/*
 * Exercises ActivityMain by clicking its views and by calling the main WebView's client directly,
 * then checks which layout parts are visible and which URL was loaded last. The side menu's
 * groups, children and banner come from server fixture data through an ExpandableListAdapter. The
 * bottom bar, logout and settings checks depend on the stored login and the SharedPrefData values
 * those screens read and write.
 */
package kr.co.Obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;

import host.Host;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.network.ServerApis;

/** The main screen: side menu, top bar, loading, bottom bar, logout and settings. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void sideMenuListsTheServersMenuAndBannerAndOpensTheirLinks() {
        ActivityMain main = openMain();
        WebView webView = main.findViewById(R.id.wv_main);
        main.findViewById(R.id.btn_sidemenu).performClick();
        host.run(400);
        assertTrue(visible(main, R.id.v_sidemenu));

        ExpandableListView list = main.findViewById(R.id.elv_side);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The fixture has three groups; the first has two children, the first with its icon image
        // visible and the second with it gone.
        assertEquals(3, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        View withIcon = adapter.getChildView(0, 0, false, null, list);
        assertEquals(View.VISIBLE, withIcon.findViewById(R.id.hit_image).getVisibility());
        assertEquals(View.GONE, adapter.getChildView(0, 1, true, null, list).findViewById(R.id.hit_image).getVisibility());
        // The banner image arrives asynchronously, so the test waits until a drawable has been
        // set.
        assertTrue(waitFor(() -> ((ImageView) main.findViewById(R.id.iv_banner)).getDrawable() != null));

        // Flat position 0 is the first group's header: clicking it expands the group, and the main
        // URL stays the last one loaded.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));
        // With group 0 expanded, flat position 1 is its first child; it loads the steak menu page
        // and then closes the side menu.
        list.performItemClick(null, 1, 0);
        assertEquals(ServerApis.getMainPageUrl() + "/menu/steak.do", lastUrl(webView));
        host.run(400);
        assertFalse(visible(main, R.id.v_sidemenu));

        main.findViewById(R.id.btn_sidemenu).performClick();
        host.run(400);
        // Group 0 is still expanded, with children at positions 1 and 2, so position 3 is the next
        // group's header, which opens the event list.
        list.performItemClick(null, 3, 0);
        assertEquals(ServerApis.getMainPageUrl() + "/event/list.do", lastUrl(webView));
        main.findViewById(R.id.iv_banner).performClick();
        assertEquals(ServerApis.getMainPageUrl() + "/event/list.do", lastUrl(webView));
    }

    @Test
    public void topBarFollowsThePageAndLoadingShowsWhileItLoads() {
        ActivityMain main = openMain();
        WebView webView = main.findViewById(R.id.wv_main);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        webView.loadUrl(ServerApis.getWebviewSetmenuUrl());
        // The loading view shows between page start and finish, and the set menu page switches to
        // the sub top bar.
        client.onPageStarted(webView, ServerApis.getWebviewSetmenuUrl(), null);
        assertTrue(visible(main, R.id.rl_loading));
        client.onPageFinished(webView, ServerApis.getWebviewSetmenuUrl());
        assertFalse(visible(main, R.id.rl_loading));
        assertTrue(visible(main, R.id.rl_top_sub));

        // The logo goes back to the main URL, and the default top bar returns once that page
        // finishes.
        main.findViewById(R.id.iv_logo2).performClick();
        client.onPageFinished(webView, ServerApis.getWebviewMainUrl());
        assertTrue(visible(main, R.id.rl_top_default));
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));

        // A host lookup error on the page shows the network error message in an alert.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", ServerApis.getWebviewMainUrl());
        assertEquals(main.getString(R.string.network_error), alertMessage());
    }

    @Test
    public void bottomBarOpensItsPagesAndMyPageNeedsSignIn() throws Exception {
        ActivityMain main = openMain();
        WebView webView = main.findViewById(R.id.wv_main);
        main.findViewById(R.id.btn_menu).performClick();
        assertEquals(ServerApis.getWebviewSetmenuUrl(), lastUrl(webView));
        main.findViewById(R.id.btn_findstore).performClick();
        assertEquals(ServerApis.getWebviewStoreUrl(), lastUrl(webView));
        main.findViewById(R.id.btn_home).performClick();
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));
        // Signed out, my page asks the user to log in and leaves the main URL in place.
        main.findViewById(R.id.btn_mypage).performClick();
        assertEquals(main.getString(R.string.go_login), alertMessage());
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));

        // Storing the login after the screen opened is enough, because the button checks it at
        // click time.
        storeLogin("hong", "pass1234");
        main.findViewById(R.id.btn_mypage).performClick();
        assertEquals(ServerApis.getWebviewMypageUrl(), lastUrl(webView));

        main.findViewById(R.id.btn_sidemenu).performClick();
        main.findViewById(R.id.tv_join).performClick();
        assertEquals(ServerApis.getWebviewJoinUrl(), lastUrl(webView));
    }

    @Test
    public void logoutSignsOutClearsCookiesAndGoesHome() {
        ActivityMain main = openMain();
        signIn(main, "hong", "pass1234");
        WebView webView = main.findViewById(R.id.wv_main);
        // Puts a session cookie on the main origin, which logout must remove.
        CookieManager.getInstance().setCookie(ServerApis.getMainPageUrl(), "JSESSIONID=abc");
        webView.loadUrl(ServerApis.getWebviewStoreUrl());

        main.findViewById(R.id.tv_logout).performClick();
        // Logout clears the login data, shows the signed-out header and message, returns to the
        // main URL and empties the start URL.
        assertTrue(waitFor(() -> OutbackApplication.getLoginData(Host.app()) == null));
        assertTrue(visible(main, R.id.rl_non_login_top));
        assertTrue(visible(main, R.id.ll_logout_msg));
        assertNull(CookieManager.getInstance().getCookie(ServerApis.getMainPageUrl()));
        assertEquals(ServerApis.getWebviewMainUrl(), lastUrl(webView));
        assertEquals("", OutbackApplication.getWebviewStartUrl());
    }

    @Test
    public void settingSetsThePushFlagWhichOutlivesTheScreen() {
        ActivityMain main = openMain();
        main.findViewById(R.id.btn_setting).performClick();
        host.run(50);
        Activity setting = host.current();
        CheckBox push = setting.findViewById(R.id.cb_push);
        assertTrue(push.isChecked());
        // Unchecking push writes false to IS_PUSH right away, before the setting screen closes.
        push.performClick();
        // initFCM subscribes to the event topic by this flag at the next start.
        assertFalse(SharedPrefData.getBoolean(Host.app(), SharedPrefData.IS_PUSH, true));
        setting.findViewById(R.id.btn_close).performClick();
        host.run(50);
        assertSame(main, host.current());

        // Reopening the setting screen reads the flag again, so the box stays unchecked.
        main.findViewById(R.id.btn_setting).performClick();
        host.run(50);
        assertFalse(((CheckBox) host.current().findViewById(R.id.cb_push)).isChecked());
    }
}
