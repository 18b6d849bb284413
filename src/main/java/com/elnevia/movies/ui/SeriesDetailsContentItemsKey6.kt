/*
 * Turns an index into the key computed for the item at that position.
 */
package com.elnevia.movies.ui

class SeriesDetailsContentItemsKey6(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
