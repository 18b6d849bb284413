package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Footer cell shown while the next page is loading.
 */
internal class AppendLoadingItem(
    private val screen: SearchResultsScreen,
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
                // Must stay equal to the key MovieGridContent passes for this footer.
                traceEventStart(
                    1648759120,
                    dirty,
                    -1,
                    "com.elnevia.movies.ui.SearchResultsScreen.MovieGrid.<anonymous>.<anonymous> (SearchResultsScreen.kt:234)",
                )
            }
            screen.LoadingItem(composer, 0b1000)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
