/*
 * Application subclass that stores itself for static context access and, at startup, initializes
 * the Kakao SDK and disables WebView debugging.
 */
package kr.co.obvatec

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.kakao.sdk.common.KakaoSdk

open class BaseApplication: Application() {
    companion object {
        @Volatile
        private var instance: BaseApplication? = null
        @JvmStatic
        fun getAppContext(): Context = instance ?: synchronized(this) {
            instance ?: BaseApplication().also { instance?.applicationContext }
        }
    }

    init {
        // Set when the platform constructs the application, before onCreate, so getAppContext
        // returns this instance.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        KakaoSdk.init(this, "YOUR_KAKAO_NATIVE_APP_KEY")

        WebView.setWebContentsDebuggingEnabled(false)
    }
}
