/*
 * Adapts a per-entry key function to grid indices by passing it the list entry at each index.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.managers.WatchLaterEntryManager

class WatchLaterItemKey(
    private val key : Function1<Any?, Any?>,
    private val items : List<WatchLaterEntryManager.WatchLaterMovieContent>
) : Function1<Int, Any?> {
    override operator fun invoke(index : Int) : Any? {
        return key.invoke(items[index])
    }
}
