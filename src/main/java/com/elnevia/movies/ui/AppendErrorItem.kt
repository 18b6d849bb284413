/*
 * Draws the screen's ErrorItem in a lazy grid cell and ignores the item scope it receives.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

internal class AppendErrorItem(
    private val screen: SearchResultsScreen,
    private val lazyPagingItems: LazyPagingItems<Movie>,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        // A new AppendRetryAction is built on each recomposition, and pressing retry calls retry
        // on the paging items.
        screen.ErrorItem(
            onRetry = AppendRetryAction(lazyPagingItems),
        )
    }
}
