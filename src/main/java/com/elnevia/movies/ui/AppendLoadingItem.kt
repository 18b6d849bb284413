/*
 * Lazy grid item content that only draws the screen's LoadingItem and never uses the item scope
 * argument.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class AppendLoadingItem(
    private val screen: SearchResultsScreen,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        screen.LoadingItem()
    }
}
