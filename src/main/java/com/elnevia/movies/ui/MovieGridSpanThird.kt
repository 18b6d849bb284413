/*
 * A span provider that gives every grid item it is applied to a span of screen.GRID_COLUMNS, so
 * that item fills a whole grid row.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class MovieGridSpanThird(
    private val screen: SubCategoryMoviesScreen
) : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan =
        GridItemSpan(screen.GRID_COLUMNS)
}
