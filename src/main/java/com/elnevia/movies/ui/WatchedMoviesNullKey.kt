/*
 * Key function that returns null for every item, whatever its value.
 */
package com.elnevia.movies.ui

object WatchedMoviesNullKey : (Any?) -> Void? {
    override fun invoke(p0: Any?): Void? = null
}
