/*
 * Key function that ignores its item and returns null every time.
 */
package com.elnevia.movies.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
