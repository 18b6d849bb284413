/*
 * Composable grid cell that shows ErrorItem and gives it a callback which calls retry on the held
 * paging items.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.components.ErrorItem

/**
 * SeriesGridErrorItem - Error item for grid
 */
private class SeriesGridErrorItem(private val lazyPagingItems: LazyPagingItems<Series>) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        ErrorItem(onRetry = { lazyPagingItems.retry() })
    }
}
