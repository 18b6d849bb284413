/*
 * Lazy grid item content that draws the screen's EmptyStateMessage and ignores the item scope it
 * receives.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class EmptyItem(
    private val screen: SearchResultsScreen,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        screen.EmptyStateMessage()
    }
}
