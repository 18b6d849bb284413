/*
 * Reads download records on the IO dispatcher and pairs each one with its movie from the manager.
 * It then publishes the list to downloadedMovies and clears isLoading.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.managers.MovieManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDownloadedMovies(
    downloadedMovies: MutableState<List<DownloadedMoviesScreen.DownloadedMovie>>,
    screen: DownloadedMoviesScreen,
    manager: MovieManager,
    isLoading: MutableState<Boolean>
) {
    // The state writes run after withContext returns, back on the caller's context.
    withContext(Dispatchers.IO) { DownloadsLoader(screen).load() }.also { downloads ->
        // Downloads whose movie is unknown to the manager are skipped
        downloadedMovies.value = downloads.mapNotNull { download ->
            manager.fromID(download.movieID)?.let { movie ->
                DownloadedMoviesScreen.DownloadedMovie(movie, download)
            }
        }
    }
    // If loading throws, this line is never reached and isLoading stays true.
    isLoading.value = false
}
