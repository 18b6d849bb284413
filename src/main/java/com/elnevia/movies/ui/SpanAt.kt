/*
 * Adapts a per-movie span function to the grid's index-based span callback, looking up the movie
 * in items by index.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class SpanAt(
    private val span: (LazyGridItemSpanScope, DownloadedMovie) -> GridItemSpan,
    private val items: List<DownloadedMovie>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
