/*
 * Maps an index to the key computed from the item there.
 */
package com.elnevia.movies.ui

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
