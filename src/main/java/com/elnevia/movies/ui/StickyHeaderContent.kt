/*
 * Composable content for a lazy-list item that draws the screen's StickyTabHeader; the
 * LazyItemScope it receives is not used.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StickyHeaderContent(private val screen: SeriesDetailsScreen) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        screen.StickyTabHeader()
    }
}
