/*
 * Holds one DlcInterface built by BaseOkHttpClient, created lazily on first use.
 */
package kr.co.obvatec

class DlcClient : BaseOkHttpClient() {

    val dlcInterface : DlcInterface = createInterface(DlcInterface::class.java, "https://api.service.example/", false)
}

val dlcClient: DlcClient by lazy { DlcClient() }
