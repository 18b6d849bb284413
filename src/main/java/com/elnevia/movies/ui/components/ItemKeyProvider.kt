/*
 * Turns an index into a key by passing the index and items[index] to key.
 */
package com.elnevia.movies.ui.components

class ItemKeyProvider(
    private val key: (index: Int, item: String) -> Any, private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
