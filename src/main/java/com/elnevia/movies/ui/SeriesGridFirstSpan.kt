/*
 * Span provider for a lazy grid item. It ignores the span scope and always returns a span of
 * screen.GRID_COLUMNS columns.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * SeriesGridFirstSpan - Full-row span for grid
 */
private class SeriesGridFirstSpan(private val screen: SubCategorySeriesScreen) : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan =
        GridItemSpan(screen.GRID_COLUMNS)
}
