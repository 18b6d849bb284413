package com.elnevia.movies.ui

// Maps an index to the key of the item at that index
internal class GenreAndTagListKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
