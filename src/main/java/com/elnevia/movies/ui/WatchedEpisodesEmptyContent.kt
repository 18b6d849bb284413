/*
 * Composable content for a lazy-list item that draws the screen's WatchedEpisodesEmptyState; the
 * LazyItemScope argument is not used.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WatchedEpisodesEmptyContent(private val screen: SeriesDetailsScreen) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        screen.WatchedEpisodesEmptyState()
    }
}
