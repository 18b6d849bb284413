/*
 * Span rule for the error item: it always takes three grid cells, whatever the scope reports.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object ErrorItemSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(it: LazyGridItemSpanScope) = GridItemSpan(3)
}
