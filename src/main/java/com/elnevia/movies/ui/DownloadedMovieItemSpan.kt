/*
 * Adapts a span function that takes a downloaded movie into the index-based span lambda a lazy
 * grid expects, by looking each index up in the held list.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class DownloadedMovieItemSpan(
    private val span: (LazyGridItemSpanScope, DownloadedMoviesScreen.DownloadedMovie) -> GridItemSpan,
    private val items: List<DownloadedMoviesScreen.DownloadedMovie>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index must fall inside items, so items has to be the same list the grid counts.
        return span(scope, items[index])
    }
}
