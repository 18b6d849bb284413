package com.elnevia.movies.webservices

/**
 * Entry point to the server's API, on RetrofitClient's client for the current base URL.
 */
object ApiClient {
    val apiService: ApiService
        get() = RetrofitClient.getRetrofit().create(ApiService::class.java)
}
