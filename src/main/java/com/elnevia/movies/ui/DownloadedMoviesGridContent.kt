/*
 * Supplies the downloaded-movies grid's cells, one per entry of deduped, each drawn by the
 * screen's thumbnail renderer. Deleting from a thumbnail writes a filtered list back into the
 * shared downloadedMovies state.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class DownloadedMoviesGridContent(
    private val deduped: List<DownloadedMoviesScreen.DownloadedMovie>,
    private val screen: DownloadedMoviesScreen,
    private val downloadedMovies: MutableState<List<DownloadedMoviesScreen.DownloadedMovie>>
) : Function1<LazyGridScope, Unit> {
    override fun invoke(scope: LazyGridScope) {
        scope.items(
            count = deduped.size,
            key = { deduped[it].download.downloadID },
            contentType = { null }
        ) { index ->
            val item = deduped[index]
            // Removes every entry of the deleted movie from the list
            val onDeleted: (Int) -> Unit = remember {
                { movieId ->
                    downloadedMovies.value = downloadedMovies.value.filter { it.movie.movieID != movieId }
                }
            }
            // The thumbnail reports a movie ID rather than a download ID.
            screen.RenderDownloadedMovieThumbnail(item, onDeleted)
        }
    }
}
