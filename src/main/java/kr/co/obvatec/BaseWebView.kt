/*
 * WebView subclass whose constructor applies one shared setup: JavaScript, storage, cookies,
 * popups, a custom user agent, and the app's Chrome, page and JavaScript-bridge handlers.
 */
package kr.co.obvatec

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import kr.co.obvatec.util.getUserAgent

/**
 * JvmOverloads supplies the constructors needed for layout inflation.
 */
class BaseWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : WebView(context, attrs, defStyleAttr, defStyleRes) {
    private val TAG = "BaseWebView"
    init {
        initWebView(this)
    }
}

/**
 * Can be called on any WebView; a null argument does nothing.
 */
fun initWebView(webView: WebView?) {
    webView?.apply {
        isFocusable = true
        isFocusableInTouchMode = true

        val webSettings: WebSettings = webView.settings
        // Fixed at 100 so system font scaling does not resize page text.
        webSettings.textZoom = 100
        webSettings.useWideViewPort = true
        webSettings.databaseEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        // Together with setSupportMultipleWindows, lets scripts ask to open new windows, which are
        // routed to the Chrome client.
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.userAgentString = getUserAgent()
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webSettings.setSupportMultipleWindows(true)

        CookieManager.getInstance()?.apply {
            // 전체적인 쿠키 사용 유무
            setAcceptCookie(true)

            // 각 웹뷰에 대한 서드파티 쿠키 사용 유무
            setAcceptThirdPartyCookies(webView, true)
            // 쿠키를 저장소에 바로 기록함
            flush()
        }

        webChromeClient = CommonChromeClient(webView.context)
        webViewClient = CommonWebViewClient(webView.context)
        // Exposes the bridge to page scripts as window.android.
        addJavascriptInterface(CommonJavascriptInterface(webView.context, webView),"android")

        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}
