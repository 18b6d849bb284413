/*
 * Maps a grid index to an item key by applying key to that element.
 */
package com.elnevia.movies.ui

class WatchedMoviesItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
