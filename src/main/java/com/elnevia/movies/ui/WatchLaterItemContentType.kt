/*
 * Turns a content-type function that works on single entries into one that takes a grid index. It
 * looks up the entry at that index first.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.managers.WatchLaterEntryManager

class WatchLaterItemContentType(
    private val contentType : Function1<Any?, Any?>,
    private val items : List<WatchLaterEntryManager.WatchLaterMovieContent>
) : Function1<Int, Any?> {
    override operator fun invoke(index : Int) : Any? {
        return contentType.invoke(items[index])
    }
}
