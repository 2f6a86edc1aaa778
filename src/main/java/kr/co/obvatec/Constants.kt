/*
 * Shared string keys and server endpoints. The intent-extra keys must be identical on the side
 * that puts an extra and the side that reads it. WEB_DOMAIN is what CommonWebViewClient looks for
 * in a finished page's URL before closing the splash.
 */
package kr.co.obvatec

object Constants {
    const val KEY_AOS_LATEST_VERSION = "aos_latest_version"

    /**
     * The stored value differs from the constant's name, so code must use the constant rather than
     * a literal.
     */
    const val INTENT_DATA_HEADERS = "INTENT_DATA_HEADERS_COOKIES"
    const val INTENT_DATA_JSON_STRING = "INTENT_DATA_JSON_STRING"

    const val INTENT_DATA_URL = "INTENT_DATA_URL"
    const val INTENT_DATA_WATCH_CALLBACK = "INTENT_DATA_WATCH_CALLBACK"

    const val INTENT_DATA_IS_FINISH = "INTENT_DATA_IS_FINISH"
    
    // cookie
    const val COOKIE_ADD_SECURE_VALUES = ";Secure;SameSite=None;"


    /**
     * Extra keys for the texts shown on the QR scan screen: a title, a guide and three numbered
     * description lines, each with its own symbol.
     */
    const val INTENT_DATA_QR_CODE_SCAN_TITLE = "INTENT_DATA_QR_CODE_SCAN_TITLE"
    const val INTENT_DATA_QR_CODE_SCAN_GUIDE = "INTENT_DATA_QR_CODE_SCAN_GUIDE"

    const val INTENT_DATA_QR_CODE_SCAN_DESC_SUBJECT = "INTENT_DATA_QR_CODE_SCAN_DESC_SUBJECT"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_1 = "INTENT_DATA_QR_CODE_SCAN_DESC_1"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_1_SYMBOL = "INTENT_DATA_QR_CODE_SCAN_DESC_1_SYMBOL"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_2 = "INTENT_DATA_QR_CODE_SCAN_DESC_2"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_2_SYMBOL = "INTENT_DATA_QR_CODE_SCAN_DESC_2_SYMBOL"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_3 = "INTENT_DATA_QR_CODE_SCAN_DESC_3"
    const val INTENT_DATA_QR_CODE_SCAN_DESC_3_SYMBOL = "INTENT_DATA_QR_CODE_SCAN_DESC_3_SYMBOL"

    const val OUTBACK_URL = "https://web.sample-store.example/"
    const val OUTBACK_API_URL = "https://server.sample-store.example/"
    /**
     * Bare host names without a scheme, so they can be matched against URLs by substring or host
     * comparison.
     */
    const val WEB_DOMAIN = "web.sample-store.example"
    const val API_DOMAIN = "server.sample-store.example"
}
