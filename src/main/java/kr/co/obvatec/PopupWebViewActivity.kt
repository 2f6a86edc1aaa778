/*
 * Shows a web page in a popup screen, reading the url, headers, title, watch pattern and callback
 * name from a JSON string in the launching intent. onCreate clears the shared watch state, then
 * loads the URL (with headers when any were given) or closes at once when no URL is given. The
 * watch pattern, callback name, URL and headers are kept in the shared PopupWebViewHeadersData
 * object. onDestroy flushes cookies and clears the session value and watch pattern again.
 * callbackWatch hands RESULT_OK with a flag back to the caller and closes the screen.
 */
package kr.co.obvatec

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import androidx.databinding.DataBindingUtil
import kr.co.Obvatec.ActivityMain
import kr.co.obvatec.databinding.ActivityPopupWebviewBinding
import kr.co.obvatec.util.getJsonParamValueString
import kr.co.obvatec.util.getMapToJsonString

// 팝업 웹뷰 세션 값
var SESSION_ASPSESSIONIDACVTDABQ: String = ""

// 팝업 웹뷰 액티비티
class PopupWebViewActivity : CommonActivity() {
    private val TAG = "PopupWebViewActivity"

    // 레이아웃
    private val binding: ActivityPopupWebviewBinding by lazy {
        // The first access inflates the layout and makes it the content view, so binding is first
        // touched in onCreate after super.onCreate.
        DataBindingUtil.setContentView<ActivityPopupWebviewBinding>(this, R.layout.activity_popup_webview)
    }


    //----------------------------------------------------------------------------------------------
    // 함수
    //----------------------------------------------------------------------------------------------

    // 활성화 함수
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding.lifecycleOwner = this


        SESSION_ASPSESSIONIDACVTDABQ = ""

        // Clearing first means a pattern left by an earlier popup stays inactive when this intent
        // carries no watch value.
        PopupWebViewHeadersData.watch = ""



        // 데이터 - 웹뷰 팝업 데이터 JSONString
        val popupWebDataJsonStr = intent.getStringExtra(Constants.INTENT_DATA_JSON_STRING)
        val jsonUrl = getJsonParamValueString(popupWebDataJsonStr, "url")
        val jsonHeaders = getJsonParamValueString(popupWebDataJsonStr, "headers")
        val pageTitle = getJsonParamValueString(popupWebDataJsonStr, "title")
        val watchRegex = getJsonParamValueString(popupWebDataJsonStr, "watch")
        val watchCallbackFunc = getJsonParamValueString(popupWebDataJsonStr, "callback")


        // 해더
        val headersMap = getMapToJsonString(jsonHeaders) ?: mapOf()


        // watch 설정이 되었으면 전역에 설정해준다.
        watchRegex?.ifEmpty { null }?.let {
            Log.e(TAG, "watch 보관 처리 - watchRegex: '${it}' , callbackFunc: ${watchCallbackFunc}")
            // ifEmpty turns "" into null, so only a non-empty pattern is stored; a missing
            // callback name is stored as "".
            PopupWebViewHeadersData.watch = it
            PopupWebViewHeadersData.watchCallbackFun = watchCallbackFunc ?: ""
        }


        // URL 처리해준다.
        // header 는 JSON 형식이어야 한다.
        if (jsonUrl.isNullOrEmpty().not()) {
            if (headersMap.isNullOrEmpty().not()) {
                binding.webView.loadUrl(jsonUrl!!, headersMap)

                // URL and headers are saved only on this branch, so a load without headers leaves
                // any earlier values in place.
                PopupWebViewHeadersData.url = jsonUrl
                PopupWebViewHeadersData.headers = headersMap
            } else {
                binding.webView.loadUrl(jsonUrl!!)
            }
        } else {
            // finish() does not return early, so the title and close button below are still set
            // up.
            finish()
        }


        // 타이틀 처리해준다.
        binding.tvTitle.text = pageTitle ?: ""


        // 닫기 버튼 클릭 이벤트
        binding.btnClose.setOnClickListener { finish() }
    }


    // 비활성화 함수
    override fun onDestroy() {
        super.onDestroy()

        // Writes the cookies gathered during this popup to storage before the screen goes away.
        CookieManager.getInstance().flush()

        SESSION_ASPSESSIONIDACVTDABQ = ""

        PopupWebViewHeadersData.watch = ""
    }


    // 백버튼 클릭 함수
    override fun onBackPressed() {
        // With a page loaded, back steps through web history; with no history or no page, it
        // closes the popup.
        if (binding.webView.url.isNullOrEmpty().not()) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }


    // 쿠키 설정 함수
    private fun setCookie(headers: String?) {
        headers?.let {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            it.split(";").forEach { s ->
                cookieManager.setCookie("front.app-outback.com", s.trim())
            }

            cookieManager.setCookie("front.app-outback.com", it)
            cookieManager.flush()
        }
    }



    // watch 콜백 함수
    // - 현재 웹뷰 activity 를 종료하고 전달한다.
    fun callbackWatch() {
        val intent = Intent(this, ActivityMain::class.java)
        intent.putExtra(Constants.INTENT_DATA_WATCH_CALLBACK, true)
        // ActivityMain receives RESULT_OK with the callback flag set to true.
        setResult(Activity.RESULT_OK, intent)

        // setResult comes first so the caller gets the flag; the guard skips finish when the
        // screen is already closing.
        if (isFinishing.not() && isDestroyed.not()) {
            finish()
        }
    }


}
