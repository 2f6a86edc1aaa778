/*
 * Hosts one WebView that shows the delivery site and links it to native features. onCreateView
 * configures the WebView, registers a JavaScriptInterface under the name "App", installs
 * UriWebViewClient and UriChromeClient, and loads HOME_URL while an animated loading overlay
 * covers the page. When the home page first finishes loading, sendInitValues pushes the device
 * token, login data, app version and any queued page into the page through javascript: URLs. Later
 * requests from the page (contacts, login, sharing, push, location) are answered with more
 * javascript: loads. Back presses reach onBack only between onResume and onPause, and a
 * page-opened popup lives in mContainer until onBack or onCloseWindow removes it.
 */
package kr.co.Obvatec.delivery.web;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.kakao.sdk.link.LinkClient;
import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kr.co.Obvatec.ActivityLogin;
import kr.co.Obvatec.ActivityMain;
import kr.co.Obvatec.OutbackApplication;
import kr.co.Obvatec.R;
import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.Logger;
import kr.co.Obvatec.delivery.SharedPrefData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to each JavaScriptInterface it creates, so the WebViewInterface
 * methods below are the native side of the page's "App" object. It also takes back presses from
 * ActivityDelivery through OnKeyBackPressedListener.
 */
public class WebFragment extends Fragment  implements WebViewInterface, ActivityDelivery.OnKeyBackPressedListener {
    public static final int INPUT_FILE_REQUEST_CODE = 99;
    private static final String TYPE_IMAGE = "image/*";
    /**
     * The base every home-page check is measured against. onBack, onShakePhone and onPageFinished
     * compare the whole URL with it, plus a few suffix forms. goPreOrderPage appends paths to it.
     * shouldOverrideUrlLoading compares only its host.
     */
    private static final String HOME_URL = "https://delivery-web.example";

    private WebView mWebview;
    /**
     * Non-null exactly while a page-opened popup WebView sits in mContainer. At most one popup
     * exists at a time, because onCreateWindow removes any earlier one first.
     */
    private WebView mPopupWindow;
    /**
     * The frame that holds the main WebView. Popups are added to it as later children, so they
     * draw on top.
     */
    private FrameLayout mContainer;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    /**
     * The last location pushed into the page by setLocation. getLocation reads it back, and it
     * stays null until the first non-null location arrives.
     */
    private Location currentLocation;

    private String mUrl;

    //로딩 화면을 위해서 추가
    private ImageView mLoading;

    public WebFragment() {
    };

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Builds the view and fully configures the WebView before calling loadUrl. The settings, the
     * "App" bridge and both clients must be in place before the first load, or that load would run
     * without them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.error("onCreateView...");
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        this.mContainer = view.findViewById(R.id.webview_frame);
        mWebview = view.findViewById(R.id.webView);

        //로딩 화면을 위해서 추가
        mLoading = view.findViewById(R.id.view_loading);
        // The overlay plays the splash GIF, with the same drawable as a still placeholder until
        // decoding finishes. It stays visible until onPageFinished sees the home page. openPage
        // treats a visible overlay as "still loading".
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this)
                .asGif()
                .load(R.drawable.bg_splash)
                .placeholder(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.bg_splash, null));

        requestBuilder.into(mLoading);
        // Dark mode is forced off so the site keeps its own colours. Some WebView versions throw
        // UnsupportedOperationException here, and the catch lets setup continue.
        try {
            WebSettingsCompat.setForceDark(mWebview.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        } catch (UnsupportedOperationException e) {
        }

        // JavaScript must be on for the "App" bridge and for the javascript: URLs this class
        // loads. Allowing multiple windows and automatic window opening makes window.open reach
        // UriChromeClient.onCreateWindow instead of replacing the current page.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.getSettings().setSupportMultipleWindows(true);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);

        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setSupportZoom(false);
        mWebview.getSettings().setBuiltInZoomControls(false);

        // With the app cache off and LOAD_NO_CACHE, every page is fetched from the network.
        mWebview.getSettings().setAppCacheEnabled(false);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Cookies are accepted for the session. Lollipop and later also accept third-party cookies
        // per WebView. Older versions create the CookieSyncManager here, which onResume, onPause
        // and onPageFinished later fetch with getInstance.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(mWebview, true);
        } else {
            if (getActivity() != null) {
                CookieSyncManager.createInstance(getActivity());
            }
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            mWebview.getSettings().setDisplayZoomControls(false);
        }

        // A fixed text zoom of 100 keeps the system font-size setting from scaling the page
        // layout.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            mWebview.getSettings().setTextZoom(100);
        }

        mWebview.clearFormData();
        // The bridge name "App" must match the name shouldOverrideUrlLoading adds and removes,
        // because that method switches the bridge on and off per host.
        mWebview.addJavascriptInterface(new JavaScriptInterface(this), "App");
        mWebview.setWebChromeClient(new UriChromeClient());
        mWebview.setWebViewClient(new UriWebViewClient());

        String url = HOME_URL;
        mWebview.loadUrl(url);
        Logger.error(String.format("loadUrl():%s", url+", "+mWebview.hashCode()));

        // Hands downloads to the system DownloadManager. It forwards the page's cookies and user
        // agent so files behind a logged-in session still download. The file goes to the public
        // Downloads folder under the name URLUtil guesses from the URL, Content-Disposition and
        // MIME type.
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();
            }
        });


        // Events other than key-down return true and are consumed. A back key-down is forwarded to
        // the activity's onBackPressed. Key-downs return false, so they still reach the WebView.
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
                return false;
            }
        });


        return view;
    }


    /**
     * Registers this fragment as the back-press listener only while it is resumed. The cast
     * assumes the host is always an ActivityDelivery. Cookies are flushed to storage on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((ActivityDelivery) getActivity()).setOnKeyBackPressedListener(this);
        }

        // 쿠키 동기화 처리
        if(Build.VERSION.SDK_INT<21) {
            CookieSyncManager.getInstance().startSync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Clears the back-press listener so a paused fragment no longer gets onBack. On versions
     * before 21 it also stops cookie syncing.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.error("onPause in web fragment..............");

        if (getActivity() != null) {
            ((ActivityDelivery) getActivity()).setOnKeyBackPressedListener(null);
        }

        // 쿠키 동기화 중지
        if(Build.VERSION.SDK_INT<21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    /**
     * Clears the WebView cache and history before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if(mWebview!=null) {
            mWebview.clearCache(true);
            mWebview.clearHistory();
        }
        super.onDestroy();
        Logger.error("onDestroy...");
    }

    /**
     * Handles two request codes. A successful login sends the fresh login data into the page with
     * sendInitValues. A cancelled login whose result carries a MOVE_URL extra is passed up to the
     * host activity as RESULT_CANCELED, and that activity then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityDelivery.LOGIN_REQ_CODE) {
            // 로그인 화면 처리시
            if (resultCode == RESULT_OK) {
                sendInitValues();
            } else {
                //처리해야할 uri가 있으면
                if (data != null && !TextUtils.isEmpty(data.getStringExtra(ActivityLogin.MOVE_URL)) &&
                        getActivity() != null) {
                    // The caller of the host activity gets the same Intent, so the MOVE_URL extra
                    // travels with the cancel result.
                    getActivity().setResult(RESULT_CANCELED, data);
                    getActivity().finish();
                }
            }
        } else if(requestCode == ActivityDelivery.CONTACT_REQ_CODE && data!=null) {
            if(resultCode == RESULT_OK) {
                try {
                    // The picker in requestContact was limited to phone rows, so the returned URI
                    // can be queried for DISPLAY_NAME and NUMBER. The cursor's first row holds
                    // that contact.
                    Cursor cursor = getContext().getContentResolver().query(data.getData(),
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    cursor.moveToFirst();
                    String name = cursor.getString(0);
                    String phoneNumber = cursor.getString(1);
                    cursor.close();
                    String strnewJson = "{name:'" + name + "',phonenumber:'" + phoneNumber + "'}";
                    mWebview.loadUrl("javascript:onReceivedContact(" + JSONObject.quote(strnewJson) + ");");


                    // Builds real JSON and wraps it with JSONObject.quote into a JavaScript string
                    // literal. For example, name A and number 010 reach onReceivedContact as the
                    // string {"name":"A","phonenumber":"010"}.
                    JSONObject json = new JSONObject();
                    json.put("name", name);
                    json.put("phonenumber", phoneNumber);
                    String strJson = json.toString();
                    mWebview.loadUrl("javascript:onReceivedContact(" + JSONObject.quote(strJson) + ");");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //메시지 처리..
    public void goUri(Uri uri) {
        // Navigates the main WebView to the URI itself. openPage, by contrast, only calls page
        // functions on the current page.
        Logger.debug("uri=>"+uri.toString());
        mWebview.loadUrl(uri.toString());
    }

    //메시지 처리..
    public void openPage(String url) {
        // Asks the loaded page to show a section. If the overlay is still up, the URL is saved
        // under OPEN_PAGE instead, and sendInitValues replays it once loading is done.
        if (url!=null && !url.isEmpty()) {
            try {
                String urlformat;
                Logger.debug(url);

                // 로딩 중이면 처리할 수 없음. 로딩 후 처리 해야함.
                if (mLoading.isShown()) {
                    SharedPrefData.putString(getContext(), SharedPrefData.OPEN_PAGE, url);
                    return;
                }

                // URLs containing one of these paths are passed quoted, so /gift/list becomes
                // javascript:setOpenPage('/gift/list');.
                if (url.contains("/gift")
                        || url.contains("/event")
                        || url.contains("/noti")
                        || url.contains("/order")
                        || url.contains("/coupon")) {
                    // '주문하기', 'gift', noti, event, coupon 처리
                    urlformat = String.format("javascript:setOpenPage('%s');", url);
                } else {
                    // Any other value is inserted without quotes, so the caller must send a valid
                    // JavaScript expression. For example, 3 becomes javascript:showMenu(3);.
                    urlformat = String.format("javascript:showMenu(%s);", url);
                }

                Logger.debug(urlformat);
                mWebview.loadUrl(urlformat);
            }
            catch(Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }
    }

    public void reload() {
        mWebview.reload();
    }

    /**
     * Decides what a back press does, with the checks in priority order. First an open popup is
     * closed. Then, while history exists, the rules for off-site, payment, home and error pages
     * apply. Otherwise the previous entry is loaded, and with no history the activity closes.
     */
    @Override
    public void onBack() {
        if(mPopupWindow!=null) {
            try {
                // Closing the popup ends this back press. The page is then told the popup closed
                // by a postMessage with func onPccResult and resultCode1 set to 1.
                mContainer.removeView(mPopupWindow);
                mPopupWindow.setWebChromeClient(null);
                mPopupWindow = null;
                //팝업창 닫기
                mWebview.loadUrl("javascript:window.postMessage({'func': 'onPccResult', 'message': '{\"resultCode1\":1}'}, '*');");
                return;
            }catch(Exception e) {
            }
        }

        Logger.debug(mWebview.getUrl());

        if(mWebview.canGoBack()) {
            // A URL that does not contain HOME_URL belongs to another site, such as an external
            // payment page, and back is ignored there.
            if(mWebview.getUrl().indexOf(HOME_URL)==-1) {
                return;
            }

            // Pages whose URL contains both "easypay" and ".jsp" after the first character also
            // ignore back.
            if(mWebview.getUrl().indexOf("easypay")> 0 && mWebview.getUrl().indexOf(".jsp")>0 ) {
                return;
            }

            // From the home page back closes the activity. That covers the plain URL and the "/",
            // "/#" and "/#/" suffix forms, matched ignoring case.
            if(mWebview.getUrl().equalsIgnoreCase(HOME_URL) ||
                    mWebview.getUrl().equalsIgnoreCase(HOME_URL+"/")||
                    mWebview.getUrl().equalsIgnoreCase(HOME_URL+"/#")||
                    mWebview.getUrl().equalsIgnoreCase(HOME_URL+"/#/")) {
                exitActivity();
                return;
            }

            // The error page is never a back target. History is wiped and home is reloaded, so the
            // next back from home exits.
            if(mWebview.getUrl().indexOf("error.html")>0) {
                mWebview.clearHistory();
                mWebview.loadUrl(HOME_URL);
                return;
            }

            //히스토리를 검색하여 전단계가 메인화면이면 종료처리함
            WebBackForwardList myWebBackForwardList = mWebview.copyBackForwardList();
            // If the previous history entry is exactly HOME_URL, the activity exits instead of
            // going back to home. For example, history [HOME_URL, HOME_URL/menu] at index 1 exits
            // the activity.
            if(myWebBackForwardList.getCurrentIndex()>0 &&
                    myWebBackForwardList.getItemAtIndex(myWebBackForwardList.getCurrentIndex()-1).getUrl().equalsIgnoreCase(HOME_URL)) {
                exitActivity();
                return;
            }

            Logger.debug(String.format("onBack.canGoback(%s):url=%s", Boolean.toString(mWebview.canGoBack()), mWebview.getUrl()));
            // While on these prepaid payment and completion pages, back does nothing.
            if(mWebview.getUrl().contains("/order/payprepaid/pay") ||
                    mWebview.getUrl().contains("/order/payprepaid/orderCompleted") ||
                    mWebview.getUrl().contains("/order/payprepaid/deliveryCompleted") ||
                    mWebview.getUrl().contains("/order/payprepaid/cancelCompleted")
            ) {
                //결제 관련 페이지에서는 뒤로가기 하지 않음
            } else {
                mWebview.goBack();
            }
        } else {
            // With no history left, back closes the host activity.
            exitActivity();
        }
    }

    private void exitActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onLogout() {
    }

    /**
     * Pushes the initial state into the page in a fixed order: FCM token, login data, app version,
     * then any queued OPEN_PAGE URL. It runs on the first home-page load and after a successful
     * login. The version and the queued page are sent only when login data with a loginResult
     * exists.
     */
    public void sendInitValues() {
        // 디바이스 토큰 전송
        if(getActivity() == null || getContext() == null) {
            return;
        }

        String token = SharedPrefData.getString(getActivity(), SharedPrefData.FCM_TOKEN_S, "");
        if (token!=null && !token.isEmpty()) {
            // The stored token is placed inside double quotes as the argument of onDeviceToken.
            // Nothing is sent when no token has been saved.
            String strUrl = "javascript:onDeviceToken(\"" + token + "\");";
            Logger.debug(strUrl);
            try {
                mWebview.loadUrl(strUrl);
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }

        // 로그인 정보 전송
        LoginData loginData = OutbackApplication.getLoginData(getActivity());
        if(loginData!=null && loginData.loginResult!=null) {
            Logger.debug(loginData.loginResult);
            Logger.debug(String.valueOf(loginData.userInfoData));

            DeliveryLoginInfoDto loginDto = new DeliveryLoginInfoDto();
            loginDto.setDeviceKey(token);

            // A member id marks a full member: all profile fields are copied and tempMember is
            // "N". Without one, only the device key is set and tempMember is "Y".
            if(loginData.userInfoData != null && loginData.userInfoData.getMemId()!=null && !loginData.userInfoData.getMemId().isEmpty()){
                loginDto.setMemberIdx(Integer.toString(loginData.userInfoData.idx));
                loginDto.setMemberID(loginData.userInfoData.getMemId());
                loginDto.setMemberNo(loginData.userInfoData.getCustCardNo());
                loginDto.setName(loginData.userInfoData.getName());
                loginDto.setEmail(loginData.userInfoData.getEmail());
                loginDto.setTempMember("N");
                loginDto.setUserLoginToken(loginData.userInfoData.getUserLoginToken());
                loginDto.setBirthdate(loginData.userInfoData.getBirthdate());
                loginDto.setMobile(loginData.userInfoData.getMobile());
                loginDto.setUserInfoData(loginData.userInfoData);
            } else {
                loginDto.setTempMember("Y");
            }

            Gson gson = new Gson();
            String dtoJson = gson.toJson(loginDto);
            if(dtoJson!=null && !dtoJson.isEmpty()) {
                try {
                    // Gson turns the DTO into JSON, which is placed between single quotes as the
                    // argument of onLoginInfo.
                    final String strUrl = String.format("javascript:onLoginInfo('%s');", dtoJson);
                    Logger.debug("javascript:onLoginInfo");
                    mWebview.loadUrl(strUrl);
                } catch (Exception e) {
                    Logger.error(e.getLocalizedMessage());
                }
            }

            //버전을 전달한다.
            String version = getVersion();
            if(version!=null && !version.isEmpty()) {
                try {
                    Logger.debug(version);
                    final String strUrl = String.format("javascript:setVersion('%s');", version);
                    Logger.debug(strUrl);
                    mWebview.loadUrl(strUrl);
                } catch (Exception e) {
                    Logger.error(e.getLocalizedMessage());
                }
            }

            // 로딩 중에 대기하고 있는 페이지 처리
            String openPageUrl = SharedPrefData.getString(getContext(), SharedPrefData.OPEN_PAGE, "");
            if (openPageUrl!=null && !openPageUrl.isEmpty()) {
                try {
                    // The queued page is replayed 500 ms later, and openPage checks the overlay
                    // again at that point. The key is removed as soon as the replay is scheduled.
                    // If the overlay is still showing when the runnable runs, openPage stores the
                    // URL again.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            openPage(openPageUrl);
                        }
                    }, 500);
                }catch (Exception e) {
                    Logger.error(e.getLocalizedMessage());
                } finally {
                    SharedPrefData.remove(getContext(), SharedPrefData.OPEN_PAGE);
                }
            }
        }
    }


    /**
     * Returns the installed versionName, or an empty string if this package's own info cannot be
     * found.
     */
    String getVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and never places the call. The
     * string goes to Uri.parse unchanged, so the caller supplies the full URI, for example
     * tel:021234.
     */
    public void makeCall(String phoneNumber) {
        try {
            Intent dialIntent;
            dialIntent = new Intent("android.intent.action.DIAL");
            dialIntent.setData(Uri.parse(phoneNumber));
            startActivity(dialIntent);
        } catch(Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }

    @Override
    public void showToast(final String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The argument is unused. The picker is limited to phone-number rows, and the chosen row comes
     * back in onActivityResult under CONTACT_REQ_CODE.
     */
    @Override
    public void requestContact(String str) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, ActivityDelivery.CONTACT_REQ_CODE);
    }

    /**
     * Shares a gift through LinkClient's default template. If link sharing is unavailable on the
     * device, it returns without doing anything.
     */
    @Override
    public void shareGift(final String jsonTemplate) {
        Logger.debug(jsonTemplate);
        Logger.debug("LinkClient.isKakaoLinkAvailable : " + Boolean.toString(LinkClient.getInstance().isKakaoLinkAvailable(getContext())));
        if(!LinkClient.getInstance().isKakaoLinkAvailable(getContext())) {
            return;
        }

        Gson gson = new Gson();
        // Gson maps the page's JSON directly onto FeedTemplate, so the field names in the JSON
        // must match that class.
        FeedTemplate feedTemplate = gson.fromJson(jsonTemplate, FeedTemplate.class);

        if (getActivity()!=null) {
            // The result arrives later in invoke. A Throwable shows the failure toast. A
            // LinkResult starts the Intent it carries, which hands the share to the target app.
            LinkClient.getInstance().defaultTemplate(getActivity(), feedTemplate, new Function2<LinkResult, Throwable, Unit>() {
                @Override
                public Unit invoke(LinkResult linkResult, Throwable throwable) {

                    if (throwable != null) {
                        throwable.printStackTrace();
                        Logger.error(throwable.getLocalizedMessage());
                        Toast.makeText(getActivity(), "카카오톡 메시지 보내기에 실패하였습니다./결제된 선물은 취소해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Logger.debug(linkResult.toString());
                        getActivity().startActivity(linkResult.getIntent());

                        // 메시지 전송시 경고 메시지는 처리하지 않음.
                        if (linkResult.getWarningMsg() != null) {
                            long cntArgumentMsg = linkResult.getWarningMsg().size();
                        }
                    }

                    return null;
                }
            });
        }
    }


    /**
     * Rewinds the history to the nearest prepaid-order or gift-shop page. The work is posted so
     * the history is read and changed on the WebView's thread.
     */
    @Override
    public void goPreOrderPage() {
        mWebview.post(new Runnable(){
            @Override
            public void run(){
                WebBackForwardList myWebBackForwardList = mWebview.copyBackForwardList();
                int i = myWebBackForwardList.getSize() - 1;
                int histCount = 0;

                // Walks from the last entry toward the oldest and counts the steps taken. Index 0
                // is never checked. For example, with [home, payprepaid, a, b], it counts b and a,
                // matches at index 1, and calls goBackOrForward(-2).
                while (i>0) {
                    Logger.debug(String.format("[%d]%s", i, myWebBackForwardList.getItemAtIndex(i).getUrl().toString()));
                    if (myWebBackForwardList.getItemAtIndex(i).getUrl().equalsIgnoreCase(HOME_URL+"/order/payprepaid") ||
                            myWebBackForwardList.getItemAtIndex(i).getUrl().equalsIgnoreCase(HOME_URL+"/giftshop/gift")) {
                        mWebview.goBackOrForward(histCount * -1);
                        break;
                    } else {
                        histCount++;
                    }

                    i--;
                }
            }
        });
    }

    @Override
    public String getToken() {
        if (getActivity() != null) {
            return SharedPrefData.getString(getActivity(), SharedPrefData.FCM_TOKEN_S, "");
        }

        return "";
    }

    /**
     * Returns the cached location as text with single-quoted keys, such as
     * {'lat':37.5,'lng':127.0}. It returns an empty string before any location is known.
     */
    @Override
    public String getLocation() {
        if (currentLocation!=null) {
            return "{'lat':"+currentLocation.getLatitude()+
                    ",'lng':"+currentLocation.getLongitude()+"}";
        }
        return "";
    }

    /**
     * "Y" turns push on, and any other value, null included, turns it off. The IS_PUSH flag is
     * saved before the asynchronous topic request finishes, so it reflects the request, not
     * whether the subscription succeeded.
     */
    @Override
    public void setPushYn(String yn) {
        if (getActivity() == null) {
            return;
        }

        if("Y".equals(yn)) {
            // 수신
            // 설정 데이터 저장
            SharedPrefData.putBoolean(getActivity(), SharedPrefData.IS_PUSH, true);
            // 토픽 구독
            FirebaseMessaging.getInstance().subscribeToTopic(ActivityDelivery.FCM_TOPIC_NAME)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if(!task.isSuccessful()) {
                                Logger.debug("fail subscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
                            } else {
                                Logger.debug("subscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
                            }
                        }
                    });
        } else {
            // 미수신
            // 설정 데이터 저장
            SharedPrefData.putBoolean(getActivity(), SharedPrefData.IS_PUSH, false);
            // 토픽 구독 취소
            FirebaseMessaging.getInstance().unsubscribeFromTopic(ActivityDelivery.FCM_TOPIC_NAME)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.debug("unsubscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
                        }
                    });
        }
    }

    /**
     * Stores the page's login string as given. Null or empty values are ignored. setLogout clears
     * the same key by writing an empty string.
     */
    @Override
    public void setLoginInfo(final String loginInfo) {
        Logger.debug(loginInfo);
        if (loginInfo!=null && !loginInfo.isEmpty()) {
            if (getActivity() != null) {
                SharedPrefData.putString(getActivity(), SharedPrefData.LOGIN_INFO, loginInfo);
            }
        }
    }

    /**
     * The LoginActivity result comes back to onActivityResult under LOGIN_REQ_CODE.
     */
    @Override
    public void requestLogin() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivityForResult(intent, ActivityDelivery.LOGIN_REQ_CODE);
        }
    }

    /**
     * Posted to the WebView's thread because the location is pushed with loadUrl. A null location
     * from the activity is dropped by setLocation.
     */
    @Override
    public void requestCurrentLocation() {
        //UI 스레드에서 처리
        mWebview.post(new Runnable(){
            @Override
            public void run(){
                if (getActivity()!=null) {
                    setLocation(((ActivityDelivery) getActivity()).getCurrentLocation());
                }
            }
        });
    }


    /**
     * On Android R and later the folder is made under the public Pictures directory, and on older
     * versions under the external storage root. An existing folder is returned as is. If mkdirs
     * fails, the result is null.
     */
    public static File commonDocumentDirPath(String FolderName) {
        File dir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + FolderName);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/" +FolderName);
        }

        // Make sure the path directory exists.
        if(!dir.exists()) {
            // Make it, if it doesn't exist
            boolean success = dir.mkdirs();
            if(!success) {
                dir = null;
            }
        }
        return dir;
    }

    //현재날짜,시간 가져오기
    public String getNow(String format) {
        // Null, empty or "default" in any case selects the pattern yyyy-MM-dd HH:mm:ss. The time
        // uses the device's default time zone and locale.
        if(format == null || format.length() == 0 || format.toUpperCase().equals("DEFAULT"))
        {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdfNow = new SimpleDateFormat(format);
        return sdfNow.format(Calendar.getInstance().getTime());
    }

    class LocationDto {
        double lat;
        double lng;

        public LocationDto(){
            lat = 0;
            lng = 0;
        }
        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * Decodes percent escapes and turns '+' into a space, so a%20b+c becomes "a b c". It returns
     * null only if UTF-8 is reported unsupported.
     */
    public String getURLDecode(String param) {
        try {
            return URLDecoder.decode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Creates only the last folder level with mkdir. It writes JPEG at quality 100, replacing any
     * file of the same name. It returns true only after the stream closes without error, and shows
     * a toast for each outcome.
     */
    private boolean saveImage(Bitmap myBitmap, File myDir, String myName) {
        boolean saved = false;
        if (!myDir.exists()) {
            boolean will = myDir.mkdir();
            if (!will) {
                Toast.makeText(getContext(), "Failed to make folder!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        File file = new File(myDir, myName);

        String fileName=file.getAbsolutePath();
        try {
            OutputStream fOut = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            Toast.makeText(getContext(), "Image Saved!", Toast.LENGTH_SHORT).show();
            saved = true;
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error while saving image!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return saved;
    }

    private static final int REQUEST_STORAGE = 1;

    /**
     * When write permission is missing, it asks for it and returns false at once without waiting
     * for an answer. downloadImageFromUrl then stops, so this call does not download.
     */
    public Boolean verifyPermissions() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //permissions has not been granted.
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(  //this will prompt the user to grant permission at run time
                    getActivity(),
                    PERMISSIONS_STORAGE,
                    REQUEST_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }




    /**
     * A one-method callback whose type parameter is fixed per call. downloadImageFromUrl passes it
     * the saved File.
     */
    public interface Callback {
        <T> void onResult(T data);
    }

    /**
     * Loads the image with Glide and saves it as subFolder/filename. The callback runs only when
     * saveImage succeeds, and a failed load only shows a toast.
     */
    public void downloadImageFromUrl(String stringurl, final String subFolder, final String filename, final Callback callback) {
        if (!verifyPermissions()) {
            return;
        }

        // subFolder is used as the whole directory path, not as a folder under some base
        // directory.
        final File dir = new File(subFolder);

        Glide.with(this)
                .load(stringurl)
                .into(new CustomTarget<Drawable>(){
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The loaded resource is cast to BitmapDrawable to get a Bitmap that can
                        // be compressed to JPEG.
                        Bitmap bmp = ((BitmapDrawable)resource).getBitmap();
                        Toast.makeText(getContext(), "Saving Image...", Toast.LENGTH_SHORT).show();
                        if(saveImage(bmp, dir, filename)) {
                            callback.onResult(new File(dir, filename));
                        }
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Toast.makeText(getContext(), "Failed to Download Image! Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Sends plain text through the system chooser. The text is the map's title, a line break, a
     * label and the map's url.
     */
    @Override
    public void shareInstagram(String json) {
        Logger.debug(json);
        Gson gson = new Gson();
        HashMap<String, Object> map = gson.fromJson(json, HashMap.class);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, "아웃백기 스테이크하우스");
        // The JSON must contain both title and url keys. A missing key makes toString throw
        // NullPointerException.
        sendIntent.putExtra(Intent.EXTRA_TEXT, map.get("title").toString()+" \n바로가기 : "+ map.get("url").toString());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Outback"));
    }


    /**
     * Forwards a shake to the page only while the home page is showing. The URL is compared with
     * HOME_URL and with HOME_URL plus "/", ignoring case.
     */
    public void onShakePhone() {
        if(mWebview!=null && mWebview.getUrl()!=null) {
            if (mWebview.getUrl().equalsIgnoreCase(HOME_URL) ||
                    (mWebview.getUrl()+"/").equalsIgnoreCase(HOME_URL) ||
                    mWebview.getUrl().equalsIgnoreCase(HOME_URL + "/")
            ) {
                mWebview.loadUrl("javascript:onShakePhone();");
            }
        }
    }

    /**
     * Caches the location and sends it to the page as Gson JSON inside single quotes. For example,
     * javascript:didUpdateLocation('{"lat":37.5,"lng":127.0}'). A null location or a missing
     * WebView leaves both the cache and the page unchanged.
     */
    public void setLocation(Location location) {
        if (mWebview!=null && location!=null) {
            currentLocation = location;
            HashMap<String, Object> map = new HashMap<>();
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());

            Gson gson = new Gson();
            String json = gson.toJson(map);
            String strUrl = String.format("javascript:didUpdateLocation('%s');", json);
            mWebview.loadUrl(strUrl);
        }
    }

    /**
     * "N" in any case calls turnGPSOff, and any other value calls turnGPSOn. The value is then
     * saved as IS_GEO_LOCATION.
     */
    @Override
    public void setGeoLocationYn(String yn) {
        Logger.debug(yn);

        if(yn.equalsIgnoreCase("N")) {
            //gps 끄기
            turnGPSOff();
        } else {
            // gps 켜기
            turnGPSOn();
        }
        if (getActivity() != null) {
            SharedPrefData.putString(getActivity(), SharedPrefData.IS_GEO_LOCATION, yn);
        }
    }

    @Override
    public void setLogout(String str) {
        if (getActivity() != null) {
            SharedPrefData.putString(getActivity(), SharedPrefData.LOGIN_INFO, "");
        }
    }

    /**
     * Only strings starting with http, in any case, are opened in an outside app. A value like
     * tel:123 is ignored.
     */
    @Override
    public void openWeb(String url) {
        if (url != null && !url.isEmpty() && url.toLowerCase().startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Starts ActivityMain and finishes the current activity, so back from there does not return
     * here.
     */
    @Override
    public void onGoOutback() {
        if (getActivity() != null) {
            Intent intent = new Intent(getContext(), ActivityMain.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /****************************************************************
     * GPS ON  OFF
     ***************************************************************/
    //GPS ON
    private void turnGPSOn(){
        // Reads the allowed providers and sends the broadcast only when "gps" is missing.
        // turnGPSOff sends the same broadcast only when "gps" is present, so each method acts only
        // in its own state.
        String provider = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if(provider == null || !provider.contains("gps")){ //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            getContext().sendBroadcast(poke);
        }
    }

    private void turnGPSOff(){
        String provider = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if(provider != null && provider.contains("gps")){ //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));

            getContext().sendBroadcast(poke);
        }
    }


    /**************************************
     * 웹 클라이언트 클래스
     **************************************/
    class UriWebViewClient extends WebViewClient {
        /**
         * Per client instance, this makes sure sendInitValues runs on the first home-page finish
         * only. Later home loads still hide the overlay and push location.
         */
        boolean isPageFinished=false;
        /**
         * Set right after this client starts a load itself. It is cleared again in onPageStarted.
         */
        private boolean isRedirected;

        /**
         * Non-web schemes are handed to other apps. http, https and javascript: URLs are loaded in
         * the same view, with the "App" bridge switched on or off by host.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.error("UriWebViewClient.shouldOverrideUrlLoading ->" + url);

            if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))) {
                //공통 부분
                Intent intent = null;

                try {
                    // The URL is parsed as an intent URI. If the syntax is bad, false is returned
                    // and the WebView handles the URL itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    Logger.debug("intent getDataString : " + intent.getDataString());
                } catch (URISyntaxException ex) {
                    Logger.debug("URI syntax error : " + url + ":" + ex.getMessage());
                    return false;
                }

                // The intent's data string, trimmed, becomes the data of a new ACTION_VIEW intent.
                // A URL with no data gives a null Uri.
                Uri uri = intent.getDataString() == null ? null : Uri.parse(intent.getDataString().trim());
                Intent excepIntent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(excepIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("ispmobile://")) {
                        return false;
                    } else if (url.startsWith("intent:")) {
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            String excepPackage = intent.getPackage();
                            Logger.debug("excepIntent getPackage : " + excepPackage);

                            excepIntent = new Intent(Intent.ACTION_VIEW);
                            excepIntent.setData(Uri.parse("market://search?q=" + excepPackage));
                            startActivity(excepIntent);

                            return true;
                        } catch (Exception ex) {
                            Logger.debug("INTENT:// 인입될시 예외 처리 오류 : " + ex);
                            return false;
                        }
                    }

                    Logger.debug("cannot start ......");
                    return false;
                }
            } else {
                // 배달 사이트의 페이지만 App 브리지를 쓴다 (결제 등 다른 사이트는 브리지 없이 연다)
                if (Uri.parse(HOME_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    // Adding or removing a JavaScript interface applies from the next page load.
                    // Because of that it is changed here, before loadUrl. javascript: URLs leave
                    // the bridge as it is.
                    view.addJavascriptInterface(new JavaScriptInterface(WebFragment.this), "App");
                } else if (!url.startsWith("javascript:")) {
                    view.removeJavascriptInterface("App");
                }
                view.loadUrl(url);
                // Set after loadUrl, so an onPageFinished that fires before the new page's
                // onPageStarted is skipped.
                isRedirected = true;
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            Logger.debug("onReceivedSslError");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.error("UriWebViewClient.onPageStarted url=>" + url+", "+mWebview.hashCode());

            // A new page has begun, so its own onPageFinished will be processed.
            isRedirected = false;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Logger.debug("UriWebViewClient.onPageCommitVisible url=>" + url);
        }

        /**
         * Cookies are saved on every finish. The home-page work runs only for HOME_URL or HOME_URL
         * plus "/", at full progress, when the page was not loaded by this client's own override.
         * The "/#" forms that onBack accepts do not count here.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("UriWebViewClient.onPageFinished url=>" + url+",progress : "+mWebview.getProgress());
            if(Build.VERSION.SDK_INT<21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

            //isRedirected가 true 일때 처리를 제한하고,
            if(isRedirected) {
                // The progress-100 check below also skips finish events reported while parts of
                // the page are still loading.
                return;
            }

            // 메인페이지로딩시 처리
            if((url.equalsIgnoreCase(HOME_URL) ||
                        (url+"/").equalsIgnoreCase(HOME_URL) ||
                        url.equalsIgnoreCase(HOME_URL+"/")) && mWebview.getProgress() == 100) {
                // 최초 로딩시에만 초기값 전송
                if (!isPageFinished) {
                    isPageFinished = true;
                    sendInitValues();
                }

                // Hiding the overlay also lets openPage run page calls at once instead of queueing
                // them.
                mLoading.setVisibility(View.GONE);

                if (getActivity() != null) {
                    // The activity's current location is sent to the page after every home-page
                    // load.
                    setLocation(((ActivityDelivery) getActivity()).getCurrentLocation());
                }
            }
            super.onPageFinished(view, url);
        }
    }


    /**************************************
     * UrlChrome 클래스 (기본 인입 페이지 사용)
     **************************************/
    class UriChromeClient extends WebChromeClient {
        /**
         * Creates the page's window.open target. Any earlier popup is removed first, and a new
         * WebView is built with its own chrome client, matching settings and cookies. It is added
         * over the main view and returned through WebViewTransport. If the fragment has no
         * activity, no popup is made and the message is never sent.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            Logger.debug(String.format("isDialog:%s , resultMsg : %s",Boolean.toString(isDialog), resultMsg.toString()));

            if(mPopupWindow !=null) {
                mContainer.removeView(mPopupWindow);
                mPopupWindow.setWebChromeClient(null);
                mPopupWindow = null;
            }

            if (getActivity() != null) {
                mPopupWindow = new WebView(getActivity());
                // The popup's own chrome client. window.close() inside the popup removes it and
                // clears mPopupWindow, and its alerts use native dialogs too.
                mPopupWindow.setWebChromeClient(new WebChromeClient() {
                    @Override public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        Logger.debug("call - popupWebView");
                        try {
                            mContainer.removeView(window);
                            window.setWebChromeClient(null);
                            mPopupWindow = null;
                        } catch (Exception e) {
                        }
                    }

                    // The dialog cannot be dismissed without a button, so the script waits until
                    // OK confirms the alert.
                    @Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        try {
                            Logger.debug(String.format("url:%s,message:%s", url, message));
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }).setCancelable(false).create().show();
                        } catch (Exception e) {
                        }

                        return true;
                    }

                    @Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        try {
                            Logger.debug(String.format("url:%s,message:%s", url, message));
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }).setCancelable(false)
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    }).create().show();
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

                // getWebViewClient exists only from API 26. There the popup shares the main view's
                // client, including the bridge switching by host. Older versions get a plain
                // WebViewClient.
                if(Build.VERSION.SDK_INT>=26) {
                    mPopupWindow.setWebViewClient(view.getWebViewClient());
                } else {
                    mPopupWindow.setWebViewClient(new WebViewClient());
                }

                mPopupWindow.getSettings().setJavaScriptEnabled(true);
                mPopupWindow.getSettings().setSupportMultipleWindows(true);
                mPopupWindow.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mPopupWindow.getSettings().setDomStorageEnabled(true);
                mPopupWindow.getSettings().setAllowFileAccessFromFileURLs(true);
                mPopupWindow.getSettings().setAllowUniversalAccessFromFileURLs(true);
                // The popup copies the main WebView's layout parameters so it fills the same area
                // of the frame.
                mPopupWindow.setLayoutParams(view.getLayoutParams());

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mPopupWindow.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    cookieManager.setAcceptThirdPartyCookies(mPopupWindow, true);
                }

                mContainer.addView(mPopupWindow);

                ((WebView.WebViewTransport)resultMsg.obj).setWebView(mPopupWindow);
                // Sending the message hands the new WebView to the page's pending window.open so
                // the popup starts loading.
                resultMsg.sendToTarget();
            }

            return true;
        }

        /**
         * Closes a window that the main client was told to close. It drops the view, its chrome
         * client and the popup reference.
         */
        @Override public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            Logger.debug("mWebView - called");

            mContainer.removeView(window);
            window.setWebChromeClient(null);
            mPopupWindow = null;
        }

        /**
         * Shows page alerts as a native dialog titled with the app name. Returning true tells the
         * WebView the alert is handled here.
         */
        @Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                Logger.debug(String.format("url:%s,message:%s", url, message));
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * The confirm dialog cannot be dismissed without a button. OK confirms, which returns true
         * to the script, and Cancel cancels, which returns false.
         */
        @Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            try {
                Logger.debug(String.format("url:%s,message:%s", url, message));
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).create().show();
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Sends page console output to Logger.debug. Returning true marks the message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.debug(consoleMessage.message());
            return true;
        }
    }
}
