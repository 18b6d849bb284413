package com.elnevia.movies.webservices

import android.content.Context
import com.elnevia.movies.util.ApiUrlManager
import com.elnevia.movies.util.ElneViaConstants
import com.elnevia.movies.util.UnsafeGlideHttpClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Holds the one Retrofit client. Requests go to ApiUrlManager's current base URL; on an I/O failure
 * the next URL of ApiUrlManager.getApiUrls() is tried, and the URL that answers is promoted.
 * Requests marked "Is-Direct-Url: true" (absolute @Url calls) are sent as they are, minus that header.
 */
object RetrofitClient {

    private var httpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private var retrofitBaseUrl: String? = null

    /**
     * Sets up the URL list and an HTTP client that trusts the app's pinned server certificates.
     */
    fun initialize(context: Context) {
        ApiUrlManager.initialize(context)
        synchronized(this) {
            httpClient = UnsafeGlideHttpClient().unsafeOkHttpClient(context).newBuilder().configure().build()
            retrofit = null
        }
    }

    private fun OkHttpClient.Builder.configure(): OkHttpClient.Builder =
        connectTimeout(ElneViaConstants.GeneralConstants.HTTP_CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(ElneViaConstants.GeneralConstants.HTTP_READ_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor(BaseUrlFailoverInterceptor)

    /**
     * The Retrofit instance for the current base URL, rebuilt when that URL changes.
     */
    @Synchronized
    fun getRetrofit(): Retrofit {
        val baseUrl = ApiUrlManager.getCurrentBaseUrl()
        retrofit?.takeIf { retrofitBaseUrl == baseUrl }?.let { return it }
        val client = httpClient ?: OkHttpClient.Builder().configure().build().also { httpClient = it }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it; retrofitBaseUrl = baseUrl }
    }

    private object BaseUrlFailoverInterceptor : Interceptor {
        private const val DIRECT_URL_HEADER = "Is-Direct-Url"

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (request.header(DIRECT_URL_HEADER) == "true") {
                return chain.proceed(request.newBuilder().removeHeader(DIRECT_URL_HEADER).build())
            }
            // The request was built on the base URL that was current then; its path below that
            // base is carried over to each candidate base URL in turn.
            val urls = ApiUrlManager.getApiUrls()
            val requestUrl = request.url.toString()
            val usedBase = urls.firstOrNull { requestUrl.startsWith(it) } ?: return chain.proceed(request)
            val relative = requestUrl.removePrefix(usedBase)
            var lastError: IOException? = null
            for (base in listOf(usedBase) + urls.filterNot { it == usedBase }) {
                try {
                    val response = chain.proceed(request.newBuilder().url((base + relative).toHttpUrl()).build())
                    ApiUrlManager.setLastWorkingUrl(base)
                    return response
                } catch (e: IOException) {
                    lastError = e
                }
            }
            throw lastError!!
        }
    }
}
