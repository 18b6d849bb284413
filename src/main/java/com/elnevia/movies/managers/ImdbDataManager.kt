/*
 * Fetches review, plot-summary and synopsis data for a movie or series id from a backend. Each of
 * the six suspend methods follows the same path. It builds a request through ApiRequestParameters
 * with an action name and an "id". It wraps the result as a JSON request body and runs the
 * matching ApiClient.apiService call synchronously on the IO dispatcher. It returns the parsed
 * body, or null after logging under the "ImdbDataManager" tag when the HTTP status is unsuccessful
 * or an exception is thrown. The only shared state is the Context handed to every request builder.
 */
package com.elnevia.movies.managers

import android.content.Context
import android.util.Log
import com.elnevia.movies.entities.PlotSummariesResponse
import com.elnevia.movies.entities.ReviewsResponse
import com.elnevia.movies.entities.SynopsisResponse
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds nothing but the Context, so the methods share no mutable state and need no call order.
 */
class ImdbDataManager(private val context: Context) {

    /**
     * The blocking execute() call is acceptable only because withContext(Dispatchers.IO) runs the
     * whole block on an IO thread and suspends the caller meanwhile.
     */
    suspend fun getImdbReviews(movieId: Int): ReviewsResponse? = withContext(Dispatchers.IO) {
        try {
            // The first argument picks the backend action, and put adds the id, so a movieId of 42
            // yields an action of "get-movie-imdbreviews" with id 42.
            val requestId = ApiRequestParameters("get-movie-imdbreviews", context)
                .put("id", movieId)
                .build()
            // The media type literal is well formed, so toMediaTypeOrNull yields a real type and
            // the body is sent as application/json.
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            // execute() sends the request and waits for the whole response, converting the body
            // into a ReviewsResponse before returning.
            val response = ApiClient.apiService.getImdbReviews(requestJson).execute()
            // isSuccessful is true only for status codes 200 to 299; any other code takes the
            // logging branch.
            if (response.isSuccessful) {
                // Retrofit's body() is nullable, so a successful status can still produce a null
                // result here.
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed: ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            // Network failures and conversion errors surface here as exceptions; the throwable is
            // logged with its stack trace and the caller just receives null.
            Log.e("ImdbDataManager", "Error fetching reviews: ${e.message}", e)
            null
        }
    }

    /**
     * Same flow as the reviews call, but with the plot-summaries action, service method and result
     * type.
     */
    suspend fun getImdbPlotSummaries(movieId: Int): PlotSummariesResponse? = withContext(Dispatchers.IO) {
        try {
            val requestId = ApiRequestParameters("get-movie-imdbplotsummaries", context)
                .put("id", movieId)
                .build()
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            val response = ApiClient.apiService.getImdbPlotSummaries(requestJson).execute()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed (Summaries): ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ImdbDataManager", "Error fetching plot summaries: ${e.message}", e)
            null
        }
    }

    /**
     * Synopsis variant of the movie calls; the log text carries "(Synopsis)" so the failing
     * request can be told apart.
     */
    suspend fun getImdbSynopsis(movieId: Int): SynopsisResponse? = withContext(Dispatchers.IO) {
        try {
            val requestId = ApiRequestParameters("get-movie-imdbsynopsis", context)
                .put("id", movieId)
                .build()
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            val response = ApiClient.apiService.getImdbSynopsis(requestJson).execute()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed (Synopsis): ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ImdbDataManager", "Error fetching synopsis: ${e.message}", e)
            null
        }
    }

    /**
     * Series calls take a seriesId but still send it under the key "id", with only the action name
     * switching from movie to series.
     */
    suspend fun getSeriesImdbReviews(seriesId: Int): ReviewsResponse? = withContext(Dispatchers.IO) {
        try {
            val requestId = ApiRequestParameters("get-series-imdbreviews", context)
                .put("id", seriesId)
                .build()
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            val response = ApiClient.apiService.getSeriesImdbReviews(requestJson).execute()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed (Series Reviews): ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ImdbDataManager", "Error fetching series reviews: ${e.message}", e)
            null
        }
    }

    /**
     * Series plot summaries reuse PlotSummariesResponse, so movie and series results share one
     * type.
     */
    suspend fun getSeriesImdbPlotSummaries(seriesId: Int): PlotSummariesResponse? = withContext(Dispatchers.IO) {
        try {
            val requestId = ApiRequestParameters("get-series-imdbplotsummaries", context)
                .put("id", seriesId)
                .build()
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            val response = ApiClient.apiService.getSeriesImdbPlotSummaries(requestJson).execute()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed (Series Summaries): ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ImdbDataManager", "Error fetching series plot summaries: ${e.message}", e)
            null
        }
    }

    /**
     * Series synopsis reuses SynopsisResponse; like every method here it reports any failure only
     * as a null return.
     */
    suspend fun getSeriesImdbSynopsis(seriesId: Int): SynopsisResponse? = withContext(Dispatchers.IO) {
        try {
            val requestId = ApiRequestParameters("get-series-imdbsynopsis", context)
                .put("id", seriesId)
                .build()
            val requestJson = requestId.toRequestBody("application/json".toMediaTypeOrNull())
            val response = ApiClient.apiService.getSeriesImdbSynopsis(requestJson).execute()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.e("ImdbDataManager", "API call failed (Series Synopsis): ${response.code()} - ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.e("ImdbDataManager", "Error fetching series synopsis: ${e.message}", e)
            null
        }
    }
}
