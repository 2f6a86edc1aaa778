package kr.co.obvatec

import android.content.Context
import android.webkit.WebView

/**
 * Added to BaseWebView as "android". The page calls of the version it comes from are not in this
 * code, so it offers none.
 */
class CommonJavascriptInterface(val context: Context, val webView: WebView)
