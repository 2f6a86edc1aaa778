package kr.co.obvatec

// 팝업 웹뷰 헤더 정보
object PopupWebViewHeadersData {
    // - url, headers
    var url: String = ""
    /**
     * Null until a popup loads a URL with non-empty headers.
     */
    var headers: Map<String,String>? = null


    // - watch
    var watch: String = ""
    // - 감시에 성공하였을때 메인 액티비티에서 실행할 callback 함수명
    var watchCallbackFun: String = ""
    // - 콜백 이후 해당 액티비티 이동할 url
    var watchMoveUrl: String = ""
}
