/*
 * Routes every navigation in the app's WebViews: it sends app-specific schemes, phone and mail
 * links and image files to other apps through intents, and keeps ordinary web links inside the
 * WebView. Web links get special handling when the client runs inside a PopupWebViewActivity,
 * using the shared PopupWebViewHeadersData state. A link that contains that state's watch string
 * is handed back to the activity instead of being loaded. Other links on the stored URL's host are
 * loaded with the stored headers. When a page on the web domain finishes loading inside
 * ActivityMain, the splash screen is closed, coordinated through the two top-level flags below.
 */
package kr.co.obvatec

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import java.util.Locale

import kr.co.Obvatec.ActivityMain

import kr.co.obvatec.util.createBrowsableIntent
import kr.co.obvatec.util.isResolveStart
import kr.co.obvatec.util.openStorePage
import kr.co.obvatec.util.safeLet
import kr.co.obvatec.util.toUri

/**
 * Link the app was opened with, shared across clients; while it is non-empty, every finished page
 * on the web domain closes the splash and then clears it.
 */
var intent_link: String? = null
/**
 * Set once the splash has been closed for the first main page, so that later page loads without a
 * link leave the splash alone.
 */
var isFinishedFirstMainPage = false

class CommonWebViewClient(val context: Context?) : WebViewClient() {
    private val TAG = "CommonWebViewClient"

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d(TAG, "onPageStarted : $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d(TAG, "onPageStarted : $url")

        // The domain check is a substring match on the whole URL, and the splash logic only runs
        // when the context is an ActivityMain.
        url?.let {
            if (it.contains(Constants.WEB_DOMAIN)) {
                (context as? ActivityMain)?.let { main ->
                    //Splash 를 없애주기 위해 closeSplash 처리
                    if(intent_link.isNullOrEmpty()) {
                        if(isFinishedFirstMainPage.not()) {
                            main.closeSplash()
                            isFinishedFirstMainPage = true
                        }
                    } else {
                        main.closeSplash()
                        intent_link = null
                    }
                }
            }
        }


    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Log.e(TAG, "shouldOverrideUrlLoading url : $url")
        // safeLet yields null when view or url is null, and the trailing == true turns that into
        // false, so the WebView loads the URL itself.
        return safeLet(view, url) { view, url ->
            val target = when {
                // Schemes are matched in lowercase, so "INTENT:" and "intent:" both go to
                // createBrowsableIntent.
                url.lowercase(Locale.getDefault()).let {
                    it.startsWith("intent:") || it.startsWith("market:") ||
                            it.startsWith("onestore:") || it.startsWith("ispmobile:") ||
                            it.startsWith("nidlogin:") || it.startsWith("kakaotalk:")
                } -> createIntent(view.context, url)
                url.lowercase(Locale.getDefault()).let { it.startsWith("http://") || it.startsWith("https://") } -> {
                    // Image URLs become a typed ACTION_VIEW intent; any other http(s) URL stays a
                    // String and is loaded in this WebView below.
                    createUrlIntent(url) ?: url
                }
                url.lowercase(Locale.getDefault()).startsWith("tel:") -> createCallIntent(view.context, url)
                url.lowercase(Locale.getDefault()).startsWith("mailto:") -> createMailIntent(view.context, url)
                else -> null
            }
            // Stays true unless the header-carrying load below runs, so the URL is never loaded
            // twice.
            var isIntentFilter = true

            target?.let {
                when (it) {
                    is Intent -> {
                        // From Android 11 the activity is started directly and a missing handler
                        // is caught; older versions ask isResolveStart first. Both paths fall back
                        // to the store page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                context?.startActivity(it)
                            } catch (e: ActivityNotFoundException) {
                                openStore(it)
                            }
                        } else {
                            if (isResolveStart(context, it)) {
                                context?.startActivity(it)
                            } else {
                                openStore(it)
                            }
                        }
                    }
                    is String -> {

                        Log.e(TAG, "safeUrl $url")
                        Log.e(TAG, "safeUrl host ${url.toUri().host}")
                        Log.e(TAG, "보관된 url host ${PopupWebViewHeadersData.url.toUri().host}")
                        Log.e(TAG, "watch: ${PopupWebViewHeadersData.watch}")
                        //팝업 창에서 필터링 문자열이 존재하는 경우.
                        if(PopupWebViewHeadersData.watch.isNotEmpty() && context != null && context is PopupWebViewActivity
                            && url.contains(PopupWebViewHeadersData.watch)) {
                            PopupWebViewHeadersData.watchMoveUrl = url

                            (context as PopupWebViewActivity).callbackWatch()
                            return@safeLet true
                        }

                        // 팝업 창에서 활용될 때
                        PopupWebViewHeadersData.headers?.let { headers ->
                            val use = headers.isNotEmpty() &&
                                    url.toUri().host == PopupWebViewHeadersData.url.toUri().host
                            if(use) headers else null
                        }?.let { headers ->
                            view.loadUrl(url, headers)
                            isIntentFilter = false
                        }

                        if(isIntentFilter) {
                            view.loadUrl(url)
                        }
                    }
                    Unit -> {}
                    else -> {
                        context?.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                    }
                }
                // Any non-null target means the navigation was handled here; a null target
                // (unknown scheme or a failed intent parse) returns false.
                true
            } ?: false
        } == true
    }

    /**
     * http 에러 상태 코드(400, 500 등)를 받은 경우.
     */
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        Log.e(TAG, "onReceivedHttpError ${errorResponse?.statusCode}")

        errorResponse?.statusCode?.let { code ->
            if(code == 502) {
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        Log.e(TAG, "onReceivedError ${error?.errorCode}")

        safeLet(context, view) { c, v ->
            /*
            ERROR_CONNECT(-6) -> 서버에 연결하지 못함.
            ERROR_HOST_LOOKUP(-2) -> Dns 가 서버 호스트 이름을 조회하지 못함.
            ERROR_TIMEOUT(-8) -> 연결 시간 초과.
            */
            when (error?.errorCode) {
                WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> {
                }
                else -> null
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * The context argument is not used; parsing is left entirely to createBrowsableIntent.
     */
    private fun createIntent(context: Context, url: String): Intent? = createBrowsableIntent(url)

    /**
     * Used when no installed app can take the intent; openStorePage receives a store details-page
     * URL prefix.
     */
    private fun openStore(intent: Intent) = openStorePage(context, intent, "https://play.google.com/store/apps/details?id=")

    private fun createUrlIntent(safeUrl: String): Intent? {
        var intent: Intent? = null
        try {
            // Example: ".../a.jpg" gives extension "jpg", then "image/jpeg", which contains
            // "image", so an intent is built. ".../page.html" gives "text/html", which yields
            // null.
            MimeTypeMap.getFileExtensionFromUrl(safeUrl)?.let { extension ->
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.let {
                    (if(it.contains("image")) it else null)
                }
            }?.let {
                intent = createMimeType(safeUrl, it)
            }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return intent
    }

    /**
     * tel:O12 같은 경우 > scheme 을 Intent.ACTION_DIAL 로 설정하여 에러 발생을 방지한다.
     */
    private fun createCallIntent(context: Context, url: String): Intent {
        var intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        if(isResolveStart(context, intent).not()) {
            intent = Intent(Intent.ACTION_DIAL, url.replace("//", "").toUri())
        }
        return intent
    }

    /**
     * 처리할 앱이 없으면 Intent.ACTION_SENDTO 로 대체한다.
     */
    private fun createMailIntent(context: Context, url: String): Intent {
        var intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        if(isResolveStart(context, intent).not()) {
            intent = Intent(Intent.ACTION_SENDTO, url.replace("//", "").toUri())
        }
        return intent
    }

    private fun createMimeType(url: String, mimeType: String): Intent {
        // Setting the data and the MIME type together lets apps that declare that image type
        // receive the intent.
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(url.toUri(), mimeType)
        }
    }
}
