/*
 * Handles the reply to the movie-details request. On success it turns the body's movies object
 * into a MovieDTO, stores the server health collected from it on the screen, and saves it through
 * MovieManager. On an error status or a network failure it shows a toast instead. Both callbacks
 * finish by reporting loading as done through onLoadingChanged.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.MoviesResponse
import com.elnevia.movies.managers.MovieManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchMovieDetailsCallback(
    private val screen: MovieDetailsScreen,
    private val movieManager: MovieManager,
    private val onLoadingChanged: (Boolean) -> Unit
) : Callback<MoviesResponse> {

    override fun onResponse(
        call: Call<MoviesResponse>,
        response: Response<MoviesResponse>
    ) {
        if (response.isSuccessful) {
            val data = response.body()
            // A successful reply with a null body or null movies skips saving without a toast, but
            // loading is still cleared below.
            if (data?.movies != null) {
                Log.i("ElneVia.MovieDetailsScreen.call.enqueue", "data: $data")
                // The cast expects Gson to have decoded movies into an untyped map; any other
                // shape throws ClassCastException here.
                val rawMovie = data.movies as LinkedTreeMap<*, *>
                val movieDTO = MovieDTO.fromJSON(rawMovie)
                try {
                    // Health is collected before saving, so if collecting throws, the movie is not
                    // saved and the same error toast is shown.
                    screen.latestServerHealth = screen.collectServerHealth(movieDTO)
                    movieManager.saveMoviesList(listOf(movieDTO), true)
                } catch (e: Exception) {
                    Log.e("ElneVia.MovieDetailsScreen", "Error saving movie: ${e.message}", e)
                    screen.showToast("Error saving movie details.")
                }
            }
        } else {
            // Only 500 and 404 get fixed messages; any other code, such as 403, shows "Error: "
            // followed by the response's reason phrase.
            when (response.code()) {
                500 -> screen.showToast("Server error. Please try again later.")
                404 -> screen.showToast("Movie not found.")
                else -> screen.showToast("Error: ${response.message()}")
            }
            Log.i("ElneVia.MovieDetailsScreen.call.enqueue", "call.enqueue failed with data error")
        }
        // This runs on both branches, so the loading indicator clears whether or not anything was
        // saved.
        onLoadingChanged(false)
    }

    override fun onFailure(call: Call<MoviesResponse>, t: Throwable) {
        Log.i("ElneVia.MovieDetailsScreen.call.enqueue", "Error is: ${t.message}", t)
        screen.showToast("Network error: ${t.message}")
        onLoadingChanged(false)
    }
}
