/*
 * Adapts a per-item span function to the index-based signature that lazy grids call, passing the
 * scope through unchanged.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class WatchedMoviesItemsSpan(private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan, private val items: List<Any?>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
