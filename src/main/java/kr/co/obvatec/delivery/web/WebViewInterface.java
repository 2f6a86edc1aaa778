/*
 * Lists the calls the page can make, so JavaScriptInterface and its target share one set of
 * signatures.
 */
package kr.co.Obvatec.delivery.web;

/** The delivery page's App calls, carried out by WebFragment. */
public interface WebViewInterface {
    void onLogout();

    void showToast(String message);

    void requestContact(String str);

    void shareGift(String jsonTemplate);

    void goPreOrderPage();

    /**
     * Only these two return a value; the rest act and give the page nothing back.
     */
    String getToken();

    String getLocation();

    void setPushYn(String yn);

    void setLoginInfo(String loginInfo);

    void requestLogin();

    void requestCurrentLocation();

    void shareInstagram(String json);

    void setGeoLocationYn(String yn);

    void setLogout(String str);

    void openWeb(String url);

    void onGoOutback();
}
