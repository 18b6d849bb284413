package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

/**
 * Cell shown when the refresh failed; movies already loaded stay above it.
 */
internal class RefreshErrorItem(
    private val screen: SearchResultsScreen,
    private val lazyPagingItems: LazyPagingItems<Movie>,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(
        item: LazyGridItemScope,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // Skip only when nothing changed and the composer allows skipping
        if (changed and 0b1010001 xor 0b10000 != 0 || composer.skipping.not()) {
            if (isTraceInProgress()) {
                // Keep equal to the key MovieGridContent uses for RefreshErrorItem.
                traceEventStart(
                    1560974448,
                    dirty,
                    -1,
                    "com.elnevia.movies.ui.SearchResultsScreen.MovieGrid.<anonymous>.<anonymous> (SearchResultsScreen.kt:258)",
                )
            }
            // The retry action is rebuilt each time this cell recomposes.
            screen.ErrorItem(
                onRetry = RefreshRetryAction(lazyPagingItems),
                composer,
                0b0100_0000,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
