/*
 * Turns each emitted map of download states into the sorted movie list the UI shows, then clears
 * isLoading. It keeps movie downloads whose status is in includeStatuses. Movies missing from the
 * shared cache are fetched on the IO dispatcher and cached, and only downloads with a cached movie
 * are kept.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.MovieManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

private class DownloadedMoviesCollector(
    private val downloadedMovies: MutableState<List<DownloadedMovie>>,
    private val includeStatuses: List<String>,
    private val movieCache: SnapshotStateMap<Int, Movie>,
    private val movieManager: MovieManager,
    private val isLoading: MutableState<Boolean>,
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        val completed = value.values.filter { it.contentType == "movie" && it.downloadStatus in includeStatuses }
        // IDs of 0 are skipped, and repeated IDs are fetched once.
        val missingIds = completed.map { it.movieID }
            .filter { it != 0 && movieCache[it] == null }
            .distinct()
        if (missingIds.isNotEmpty()) {
            val fetched: List<Pair<Int, Movie>> = withContext(Dispatchers.IO) {
                // IDs for which fromID returns null stay uncached, so their downloads are dropped
                // below and retried on the next emission.
                missingIds.mapNotNull { id -> movieManager.fromID(id)?.let { id to it } }
            }
            for ((id, movie) in fetched) {
                movieCache[id] = movie
            }
        }
        val resolved = completed.mapNotNull { download ->
            val movie = movieCache[download.movieID]
            if (movie != null) DownloadedMovie(movie = movie, downloadState = download) else null
        }
        // Keeps the first entry per download ID, so one download never appears twice.
        val deduped = resolved.distinctBy { it.downloadState.downloadID }
        downloadedMovies.value = deduped.sortedBy { it.movie.movieName }
        isLoading.value = false
    }
}
