/*
 * Looks up the screen's movie by movieID. If there is no match, it logs an error, shows a toast,
 * finishes the activity and returns null, so callers must stop on null.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.MovieManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviePlayerScreen.loadMovie(): Movie? {
    val loadedMovie = MovieManager(this).fromID(movieID)
    if (loadedMovie != null) {
        return loadedMovie
    }
    Log.e(TAG("loadMovieContent"), "Movie with ID $movieID not found, finishing activity.")
    // The toast is shown on the main dispatcher, whichever dispatcher the caller is using.
    withContext(Dispatchers.Main) {
        showToast("Movie not found.")
    }
    finish()
    return null
}
