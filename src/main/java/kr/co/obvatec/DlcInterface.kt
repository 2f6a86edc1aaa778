/*
 * Declares two Retrofit GET calls: an auth request carrying an api-auth header, and a server-time
 * request.
 */
package kr.co.obvatec

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface DlcInterface {

    @GET("/api/auth")
    fun getAuth(
        @Header("api-auth") header: String
    ) : Call<ResponseAuth>

    @GET("/api/server-time")
    fun getServerTime() : Call<ResponseServerTime>
}
