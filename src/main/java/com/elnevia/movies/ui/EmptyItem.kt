package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Cell shown when a refresh finished with zero movies.
 */
internal class EmptyItem(
    private val screen: SearchResultsScreen,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(
        item: LazyGridItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Kept only so the trace event records the incoming flags.
        var dirty = changed
        // Skip only when nothing changed and the composer allows skipping
        if (changed and 0b1010001 xor 0b10000 != 0 || composer.skipping.not()) {
            if (isTraceInProgress()) {
                // This key must match the one MovieGridContent registers for EmptyItem.
                traceEventStart(
                    -1566318771,
                    dirty,
                    -1,
                    "com.elnevia.movies.ui.SearchResultsScreen.MovieGrid.<anonymous>.<anonymous> (SearchResultsScreen.kt:269)",
                )
            }
            screen.EmptyStateMessage(composer, 0b1000)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
