/*
 * A WebView that is set up by calling settings(), which gathers its script, storage, window and
 * cookie options in one place.
 */
package kr.co.Obvatec.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The main screen's web view. */
public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Script, DOM storage and windows for the page and its OutbackInterface; cookies kept. */
    public void settings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows on, a page's request for a new window goes to the chrome client's
        // onCreateWindow instead of loading in this view.
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        // The page is laid out at its viewport width and zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        // Lets some plain HTTP content load inside an HTTPS page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are turned on for this view only, because that setting is made per
        // web view.
        cookieManager.setAcceptThirdPartyCookies(this, true);
    }
}
