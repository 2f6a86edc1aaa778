/*
 * Base for Retrofit API factories: subclasses call createInterface, which builds a fresh
 * OkHttpClient and Retrofit on every call. Every request gets two fixed headers from an
 * interceptor and then full body logging, with fixed timeouts and a lenient Gson converter.
 */
package kr.co.obvatec

import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Timeouts in seconds, applied in createOkHttpClient.
 */
const val CONNECT_TIMEOUT = 5L
const val READ_TIMEOUT = 5L
const val WRITE_TIMEOUT = 20L

abstract class BaseOkHttpClient{
    private val HEAD_BASE_KEY_1 = "head_base_KEY_1"
    private val HEAD_BASE_KEY_2 = "head_base_KEY_2"
    private var headValue1 = ""
    private var headValue2 = ""
    /**
     * Reads headValue1 and headValue2 when each request is sent, so it uses whatever
     * createOkHttpClient last assigned.
     */
    private var interceptor = Interceptor { chain ->
        chain.run{
            val request = this.request()
                .newBuilder()
                .addHeader(HEAD_BASE_KEY_1, headValue1)
                .addHeader(HEAD_BASE_KEY_2, headValue2)
                .build()
            this.proceed(request)
        }
    }

    private fun createOkHttpClient() : OkHttpClient {
        headValue1 = "base head test"
        headValue2 = "base head test2"
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        return OkHttpClient.Builder()
            .apply{
                // Added before logging, so the logged request already carries both headers.
                addInterceptor(interceptor) // 헤더 추가용 interceptor
                addInterceptor(loggingInterceptor)
                connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            }
            .build()
    }

    private fun createRetrofit(hostUrl: String, isSerializeNulls: Boolean): Retrofit {
        // With isSerializeNulls, null fields are written as JSON null instead of being omitted.
        val gsonConverterFactory =
            if (isSerializeNulls)
                GsonConverterFactory.create(GsonBuilder().setLenient().serializeNulls().create())
            else
                GsonConverterFactory.create(GsonBuilder().setLenient().create())
        return Retrofit.Builder()
            .client(createOkHttpClient()) // 위에서 만든 Interceptor 추가
            .baseUrl(hostUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    /**
     * Retrofit requires hostUrl to end with a slash; each call builds a new client with its own
     * connection pool.
     */
    protected fun <T> createInterface(client: Class<T>, hostUrl: String, isSerializeNulls: Boolean): T {
        return createRetrofit(hostUrl, isSerializeNulls).create(client)
    }
}
