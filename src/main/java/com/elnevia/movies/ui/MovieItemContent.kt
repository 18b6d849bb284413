/*
 * Renders one cell of a lazy grid of downloaded movies. Invoked with an index, it takes that item
 * from items and passes it with both managers to RenderDownloadedMovieThumbnail. A removal
 * callback rewrites the shared downloadedMovies state so the grid drops the movie.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager

private class MovieItemContent(
    private val items: List<DownloadedMovie>,
    private val activity: ActivityBase,
    private val downloadStateManager: DownloadStateManager,
    private val downloadedContentManager: DownloadedContentManager,
    private val downloadedMovies: MutableState<List<DownloadedMovie>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = with(scope) { items[index] }
        // Removes every entry of the deleted movie from the shown list
        val onDeleted: (Int) -> Unit = remember {
            { movieID -> downloadedMovies.value = downloadedMovies.value.filter { it.movie.movieID != movieID } }
        }
        RenderDownloadedMovieThumbnail(
            activity = activity,
            downloadedMovie = item,
            downloadStateManager = downloadStateManager,
            downloadedContentManager = downloadedContentManager,
            onMovieRemoved = onDeleted,
        )
    }
}
