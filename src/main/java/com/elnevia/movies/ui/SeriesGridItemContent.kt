/*
 * Renders the grid cell at a given index by reading that Series from the paging items. It draws
 * the Series with the screen's SeriesItem and passes the long-press callback through.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

/**
 * SeriesGridItemContent - Grid item content for paging
 */
private class SeriesGridItemContent(
    private val lazyPagingItems: LazyPagingItems<Series>,
    private val screen: SubCategorySeriesScreen,
    private val onSeriesLongPress: (Series) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val series = lazyPagingItems[index]
        // A null entry at that index, such as a placeholder, renders nothing.
        series?.let { s ->
            with(screen) {
                SeriesItem(s, onSeriesLongPress)
            }
        }
    }
}
