/*
 * Key function that returns null for every item, whatever its value.
 */
package com.elnevia.movies.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
