/*
 * Span rule for the loading item, which always takes three grid cells whatever the scope reports.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object LoadingItemSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(it: LazyGridItemSpanScope) = GridItemSpan(3)
}
