/*
 * Draws the series at a given index as one lazy grid item, passing the long-press handler to the
 * screen's SeriesItem. The index is compared against the last composition so an unchanged item can
 * skip recomposition, and the body is traced while tracing is on.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

class SeriesGridItem(
    private val items: LazyPagingItems<Series>,
    private val screen: SearchResultsScreenSeries,
    private val onSeriesLongPress: (Series) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When the caller passed no change information for index, the composer is asked whether
        // index differs from last time, and the result is folded into dirty.
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips only when dirty marks the inputs as unchanged and the composer is skipping.
        if (dirty and 0x2D1 == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    651846934,
                    dirty,
                    -1,
                    "com.elnevia.movies.ui.SearchResultsScreenSeries.SeriesGrid.<anonymous>.<anonymous> (SearchResultsScreenSeries.kt:216)"
                )
            }
            // Reading through LazyPagingItems can trigger page loads; a null placeholder draws
            // nothing.
            items[index]?.let { series ->
                screen.SeriesItem(series, onSeriesLongPress, composer, 0x200)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
