/*
 * Draws the screen's ErrorItem in a lazy grid cell and ignores the item scope it receives.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

internal class RefreshErrorItem(
    private val screen: SearchResultsScreen,
    private val lazyPagingItems: LazyPagingItems<Movie>,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        // Retry goes through RefreshRetryAction, which calls retry on these paging items just as
        // AppendRetryAction does, and a new one is made on each recomposition.
        screen.ErrorItem(
            onRetry = RefreshRetryAction(lazyPagingItems),
        )
    }
}
