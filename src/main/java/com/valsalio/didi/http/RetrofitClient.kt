package com.valsalio.didi.http

import com.valsalio.didi.app.MainApp
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.GsonUtils
import com.valsalio.didi.utils.SpUtil

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl as OkHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Used for the retrofit client
 */
class RetrofitClient private constructor(){

    //创建retrofit对象
    private var okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(ServerInterceptor())
        .addInterceptor(HeaderInterceptor())
        .addInterceptor(logInterceptor())
        .cookieJar(MainApp.getInstance().getPersistentCookieJar())
        .build()



    /**
     * Built from okHttpClient, which must stay declared above this property so it is initialised
     * first.
     */
    var retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://mobile.api.example/api/")
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.buildGson()))
        .build()

    companion object {

        private var instance: RetrofitClient? = null
            set(instance) {
                field = instance
            }
            get() {
                // Creation happens only through the synchronized get(), so one client is built.
                if (field == null) {

                    field = RetrofitClient()
                }
                return field
            }

        @Synchronized
        @JvmStatic
        fun get(): RetrofitClient {
            // Cannot throw, since the getter never returns null.
            return instance!!
        }

        /**
         * The replacement server set by the JVM system property didi.server (for example
         * http://127.0.0.1:8080), or null when it is unset and the code's own hosts stay.
         */
        private fun server(): OkHttpUrl? = System.getProperty("didi.server")?.let { OkHttpUrl.parse(it) }

        private fun toServer(url: OkHttpUrl, server: OkHttpUrl): OkHttpUrl =
            url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()

        /**
         * The socket's address on the replacement server: ws or wss becomes ws (wss for an https
         * server) on the server's host and port, path kept. Unchanged when no server is set.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            val server = server() ?: return url
            val socket = url.startsWith("ws://") || url.startsWith("wss://")
            val parsed = OkHttpUrl.parse(if (socket) url.replaceFirst("ws", "http") else url) ?: return url
            val moved = toServer(parsed, server).toString()
            return if (socket) moved.replaceFirst("http", "ws") else moved
        }
    }

    /**
     * Sends every request, whatever its host, to the replacement server when one is set.
     */
    class ServerInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val server = server() ?: return chain.proceed(request)
            return chain.proceed(request.newBuilder().url(toServer(request.url(), server)).build())
        }
    }


    class HeaderInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Headers are read on every request, so a new access token or language applies to the
            // next call.
            val request = chain.request().newBuilder()
                    .addHeader("Authorization", SpUtil.getAccessToken())
                    .addHeader("Content-Language", AppLanguageUtils.getHttpHeardLanguage())
                    .addHeader("Source-Site","android.xasq") //资源标记  android.
                    .addHeader("version","2.1.0")
                    .build()

            val response = chain.proceed(request)
            val responseBody = response.body()!!
            val contentType = responseBody.contentType()
            // bytes() consumes the one-shot body and holds the whole response in memory. The
            // rebuilt body lets later readers read it again.
            val content = responseBody.bytes()

            val newBody = ResponseBody.create(contentType, content)
            return response.newBuilder().body(newBody).build()

        }
    }

    private fun logInterceptor(): Interceptor {
        // NONE logs nothing. It is added after the header interceptor, so raising the level would
        // show the added headers.
        return HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    }

}
