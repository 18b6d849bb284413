/*
 * Turns an item key function into an index lookup over the list.
 */
package com.elnevia.movies.ui

internal class ItemKeyLambda(
    val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
