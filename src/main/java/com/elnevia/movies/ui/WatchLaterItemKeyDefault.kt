package com.elnevia.movies.ui

/**
 * Ignores its argument and gives null for every item.
 */
object WatchLaterItemKeyDefault : Function1<Any?, Nothing?> {
    /** Default content type of an item: none. */
    override operator fun invoke(p0: Any?): Nothing? {
        return null
    }
}
