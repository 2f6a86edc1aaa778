/*
 * Forwards the page's calls to a WebViewInterface given at construction, so the web view sees only
 * this thin class and the fragment does the work. Each method carries @JavascriptInterface because
 * the web view exposes only marked methods to script. Implementing the interface alone would
 * expose nothing.
 */
package kr.co.Obvatec.delivery.web;

import android.webkit.JavascriptInterface;

/** Added to the delivery web view as "App"; each page call is handed on to the fragment. */
public class JavaScriptInterface implements WebViewInterface {
    /**
     * Set once, so every call reaches the same target.
     */
    private final WebViewInterface target;

    public JavaScriptInterface(WebViewInterface target) {
        this.target = target;
    }

    /**
     * Page calls arrive on the web view's own background thread, not the main thread, so the
     * target must move any view work onto the main thread.
     */
    @JavascriptInterface
    @Override
    public void onLogout() {
        target.onLogout();
    }

    @JavascriptInterface
    @Override
    public void showToast(String message) {
        target.showToast(message);
    }

    @JavascriptInterface
    @Override
    public void requestContact(String str) {
        target.requestContact(str);
    }

    @JavascriptInterface
    @Override
    public void shareGift(String jsonTemplate) {
        target.shareGift(jsonTemplate);
    }

    @JavascriptInterface
    @Override
    public void goPreOrderPage() {
        target.goPreOrderPage();
    }

    @JavascriptInterface
    @Override
    public String getToken() {
        // The returned text goes back to the script as the call's value, and the page waits for
        // it.
        return target.getToken();
    }

    @JavascriptInterface
    @Override
    public String getLocation() {
        return target.getLocation();
    }

    @JavascriptInterface
    @Override
    public void setPushYn(String yn) {
        target.setPushYn(yn);
    }

    @JavascriptInterface
    @Override
    public void setLoginInfo(String loginInfo) {
        target.setLoginInfo(loginInfo);
    }

    @JavascriptInterface
    @Override
    public void requestLogin() {
        target.requestLogin();
    }

    @JavascriptInterface
    @Override
    public void requestCurrentLocation() {
        target.requestCurrentLocation();
    }

    @JavascriptInterface
    @Override
    public void shareInstagram(String json) {
        target.shareInstagram(json);
    }

    @JavascriptInterface
    @Override
    public void setGeoLocationYn(String yn) {
        target.setGeoLocationYn(yn);
    }

    @JavascriptInterface
    @Override
    public void setLogout(String str) {
        target.setLogout(str);
    }

    @JavascriptInterface
    @Override
    public void openWeb(String url) {
        target.openWeb(url);
    }

    @JavascriptInterface
    @Override
    public void onGoOutback() {
        target.onGoOutback();
    }
}
