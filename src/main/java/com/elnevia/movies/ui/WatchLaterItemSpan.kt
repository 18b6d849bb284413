/*
 * Adapts a span function that takes a scope and an entry into the grid's index-based span
 * callback. The grid's span scope is passed through unchanged, and the entry is looked up from the
 * list by index.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elnevia.movies.managers.WatchLaterEntryManager

class WatchLaterItemSpan(
    private val span : Function2<Any?, Any?, GridItemSpan>,
    private val items : List<WatchLaterEntryManager.WatchLaterMovieContent>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(
        scope: LazyGridItemSpanScope,
        index : Int
    ) : GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
