/*
 * Renders the screen's EmptyStateMessage as one lazy grid item. When the change flags show no new
 * input and the composer allows skipping, it skips recomposition. While tracing is on, the call is
 * wrapped in a trace event.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class EmptyStateItem(
    private val screen: SearchResultsScreenSeries,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skipping jumps to the group end, so the message is not recomposed when nothing it
        // depends on has changed.
        if (changed and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1189078302,
                    changed,
                    -1,
                    "com.elnevia.movies.ui.SearchResultsScreenSeries.SeriesGrid.<anonymous>.<anonymous> (SearchResultsScreenSeries.kt:263)"
                )
            }
            screen.EmptyStateMessage(composer, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
