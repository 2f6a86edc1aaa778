/*
 * Handles the browser-like events of the app's WebView: file pickers, new windows, closing windows
 * and JavaScript alert and confirm dialogs. It shows them through CommonActivity, which the
 * context must be. A new window whose opener link points at a PDF path is opened in an external
 * viewer. Any other new window becomes a popup WebView in a full-screen Dialog. That popup's
 * WebViewClient sorts each URL it is asked to load: app schemes and certain keywords are launched
 * as Intents, with a store fallback, and image links go to an outside viewer. Everything else
 * loads in the popup.
 */
package kr.co.obvatec

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale
import kr.co.obvatec.util.createBrowsableIntent
import kr.co.obvatec.util.isResolveStart
import kr.co.obvatec.util.openStorePage
import kr.co.obvatec.util.safeLet
import kr.co.obvatec.util.toUri
import kr.co.obvatec.util.toastShort

/**
 * The context is nullable, and most handlers do nothing when it is null. Where it is cast to
 * CommonActivity, any other Context type throws ClassCastException.
 */
class CommonChromeClient(val context: Context?) :
    WebChromeClient() {


    private val TAG: String = "CommonChromeClient"

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // Returning true tells WebView that this client owns the chooser, so
        // CommonActivity.showFileChooser has to deliver a result, even an empty one, to
        // filePathCallback.
        context?.let {
            (it as CommonActivity).showFileChooser(filePathCallback)
        }
        return true
    }

    override fun onCreateWindow(
        window: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?,
    ): Boolean {
        Log.e("CommonChromeClient","onCreateWindow")

        // hitTestResult belongs to the opener WebView and describes the element under the last
        // touch, so extra is the tapped link's URL. A window opened by script without a touched
        // link can have no extra, and it then goes to the popup path.
        val webViewExtra: String? = window?.hitTestResult?.extra

        Log.e(TAG, "onCreateWindow url : ${window?.hitTestResult?.extra}")
        // PDF links are handed to an external viewer
        webViewExtra?.let {
            val url: String? = if (it.contains("/KR/PDF?")) it else null
            url?.let {
                safeLet(context, it) { ctx, url ->
                    (ctx as CommonActivity).runOnUiThread {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // setDataAndType is used because setting data and type separately
                            // makes each call clear the other.
                            intent.setDataAndType(url.toUri(),"application/pdf")
                            if (intent.resolveActivity(ctx.packageManager) != null) {
                                ctx.startActivity(intent)
                            } else {
                                val msg = ctx.getString(R.string.toast_msg_no_ext_browser)
                                toastShort(ctx, msg)
                            }
                        } catch (e: Exception) {
                            val msg = ctx.getString(R.string.toast_msg_no_ext_pdf_viewer)
                            toastShort(ctx, msg)
                        }
                    }
                }
                // Returns true without sending resultMsg, so the page gets no WebView for this
                // window; the PDF opens only outside the app.
                return true
            }
        }

        // Any other new window is shown in a full-screen dialog WebView
        context?.let {

            val webView = WebView(it)
            initWebView(webView)

            val dialog = Dialog(it)
            dialog.setContentView(webView)

            // The dialog's window attributes are changed after setContentView, and MATCH_PARENT on
            // both axes makes the popup fill the screen.
            val params: WindowManager.LayoutParams? = dialog.window?.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.attributes = params

            // The popup has its own chrome client. Windows it opens are not nested again but sent
            // to an external app, and window.close() from the page tears the popup down.
            webView.webChromeClient = object : WebChromeClient() {

                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?,
                ): Boolean {
                    Log.e(TAG, "window open webview onCreateWindow url : ${view?.hitTestResult?.extra}")
                    // This uses the outer class's context, not the popup's, and the URL under the
                    // popup's last touch.
                    safeLet(this@CommonChromeClient.context, view?.hitTestResult?.extra) { ctx, url ->

                        (ctx as CommonActivity).runOnUiThread {
                            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                            if (intent.resolveActivity(ctx.packageManager) != null) {
                                ctx.startActivity(intent)
                            } else {
                                val msg = ctx.getString(R.string.toast_msg_no_ext_browser)
                                toastShort(ctx, msg)
                            }
                        }
                    }

                    return true
                }

                override fun onCloseWindow(view: WebView) {
                    Log.e(TAG, "popup webView onCloseWindow")
                    // Dismissing also fires the dismiss listener set below, which destroys the
                    // popup WebView as well.
                    dialog.dismiss()
                    webView.destroy()
                    view.destroy()
                }
            }

            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                    // isOverride stays null when safeLet does not run its block, and the return
                    // below treats that as false, so the popup loads the URL itself.
                    val isOverride = safeLet(view, request.url.toString()) { safeView, safeUrl ->

                        val intent: Any? = when {

                            safeUrl.lowercase(Locale.getDefault()).startsWith("intent:") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("market:") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("onestore:") -> {
                                createIntent(safeView.context, safeUrl)
                            }


                            safeUrl.lowercase(Locale.getDefault()).startsWith("http://") ||
                                    safeUrl.lowercase(Locale.getDefault()).startsWith("https://") -> {
                                val url = createUrlIntent(safeUrl)
                                (url ?: safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("tel:") -> {
                                // tel: and mailto: links get their own builders so a plain dial or
                                // compose screen is used when the browsable intent fails.
                                createCallIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("mailto:") -> {
                                createMailIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("ispmobile:") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("nidlogin:") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).startsWith("kakaotalk:") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).contains(".apk") -> {
                                createIntent(safeView.context, safeUrl)
                            }

                            safeUrl.lowercase(Locale.getDefault()).contains("market://") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("vguard") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("v3mobile") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("ansimclick") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("droidxantivirus") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("market://details?id=com.shcard.smartpay") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("com.ahnlab.v3mobileplus") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("mvaccine") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("http://m.ahnlab.com/kr/site/download") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            safeUrl.lowercase(Locale.getDefault()).contains("cloudpay") -> {
                                createIntent(safeView.context, safeUrl)
                            }
                            else -> {
                                null
                            }
                        }

                        // true means the URL was handed to another app and the popup does not load
                        // it. null, a String or any other value returns false, so WebView loads
                        // the URL as usual.
                        if (intent != null) {
                            when (intent) {
                                is Intent -> {
                                    // Android 11 and later limit which other apps a resolve query
                                    // can see. There the launch is attempted directly and a
                                    // missing handler is caught, while older versions check with
                                    // isResolveStart first.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        try {
                                            context?.startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            openStore(intent)
                                        }
                                    } else {
                                        if (isResolveStart(context, intent)) {
                                            context?.startActivity(intent)
                                        } else {
                                            openStore(intent)
                                        }
                                    }
                                    true
                                }

                                is String -> {
                                    false
                                }

                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    }

                    return isOverride ?: false
                }

            }

            // Covers dismissal by back press or outside touch too, so the popup WebView is
            // destroyed however the dialog closes.
            dialog.setOnDismissListener {
                webView.destroy()
            }

            dialog.show()

            (resultMsg?.obj as WebView.WebViewTransport).webView = webView
            resultMsg.sendToTarget()
        }
        // Returns true whether or not a popup was built, so a null context still reports the
        // window as handled.
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        // The closing WebView is hidden before destroy so it leaves no blank area in the layout
        // while being torn down.
        window?.visibility = View.GONE
        window?.destroy()
        super.onCloseWindow(window)
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        // Both buttons call confirm because an alert has a single outcome, and the JsResult must
        // be settled for the page's script to continue. Returning true stops WebView from showing
        // its own dialog.
        safeLet(context, view) { ctx, _ ->

            val confirm = View.OnClickListener {
                result?.confirm()
            }
            val cancel = View.OnClickListener {
                result?.confirm()
            }
            (ctx as CommonActivity).showAlertDialog(message, null, confirm, cancel)
        }

        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        // confirm maps to true and cancel to false in the page's window.confirm() call.
        safeLet(context, view) { ctx, _ ->
            val confirm = View.OnClickListener {
                result?.confirm()
            }
            val cancel = View.OnClickListener {
                result?.cancel()
            }
            (ctx as CommonActivity).showAlertDialogConfirm(message, null, null, confirm, cancel)
        }
        return true
    }

    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        super.onProgressChanged(webView, newProgress)
    }

    /**
     * With URI_INTENT_SCHEME, parseUri reads "intent:" URLs, including their package and extras.
     * BROWSABLE limits matches to activities that accept browser launches. Clearing the component
     * and selector means the target is found through intent filters, never through a class named
     * in the URL. A malformed URL gives null.
     */
    private fun createIntent(context: Context, url: String): Intent? = createBrowsableIntent(url)

    private fun createUrlIntent(safeUrl: String): Intent? {
        var intent: Intent? = null
        try {
            val extension = MimeTypeMap.getFileExtensionFromUrl(safeUrl)
            if (extension != null) {
                val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.takeIf {
                    it.contains("image")
                }
                mimeType?.let {
                    intent = createMimeType(safeUrl, it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return intent
    }

    private fun createCallIntent(context: Context, url: String): Intent {
        var intent = createIntent(context, url)
        if (intent == null || !isResolveStart(context, intent)) {
            intent = Intent(Intent.ACTION_DIAL, url.replace("//", "").toUri())
        }
        return intent
    }

    private fun createMailIntent(context: Context, url: String): Intent {
        var intent = createIntent(context, url)
        if (intent == null || !isResolveStart(context, intent)) {
            intent = Intent(Intent.ACTION_SENDTO, url.replace("//", "").toUri())
        }
        return intent
    }

    /**
     * openStorePage receives the Intent that could not start, together with the store details URL
     * prefix.
     */
    private fun openStore(intent: Intent) = openStorePage(context, intent, "market://details?id=")

    private fun createMimeType(url: String, mimeType: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(url.toUri(), mimeType)
        return intent
    }
}
