/*
 * Loads one movie's details. run marks loading, clears the screen's server health and first asks
 * the local store for a fresh copy on the IO dispatcher. If one is found, loading ends at once.
 * Otherwise it builds a JSON body for the get-movie-details action and enqueues the call, and
 * FetchMovieDetailsCallback saves the result and clears loading later. run must be called from a
 * coroutine and returns before any network reply arrives.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class FetchMovieDetailsTask(
    private val onLoadingChanged: (Boolean) -> Unit,
    private val screen: MovieDetailsScreen,
    private val movieId: Int,
    private val movieManager: MovieManager
) {
    suspend fun run() {
        onLoadingChanged(true)
        // Clearing first means health left from an earlier load does not carry over into this one.
        screen.latestServerHealth = emptyMap() // Reset server health

        // Check Realm for fresh data on IO dispatcher
        val freshMovie = withContext(Dispatchers.IO) {
            FetchMovieFreshMovieLoader(movieManager, movieId).invoke()
        }
        if (freshMovie != null) {
            Log.d("MovieDetailsScreen", "Using fresh movie data from Realm for movieID: $movieId")
            onLoadingChanged(false)
        } else {
            // For movieId 42 the body carries the get-movie-details action with id 42, built
            // together with the screen as context.
            val postData = ApiRequestParameters("get-movie-details", screen)
                .put("id", movieId)
                .build()
            val requestBody = postData.toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
            Log.i("ElneVia.MovieDetailsScreen.call.enqueue", "Post Data: $requestBody")
            val call = ApiClient.apiService.getMovieDetails(requestBody)
            // enqueue returns at once; loading stays true until the callback reports false.
            call.enqueue(
                FetchMovieDetailsCallback(
                    screen,
                    movieManager,
                    onLoadingChanged
                )
            )
        }
    }
}
