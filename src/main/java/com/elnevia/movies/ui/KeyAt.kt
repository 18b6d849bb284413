/*
 * Looks up an item's key by index, applying the key function to items.
 */
package com.elnevia.movies.ui

private class KeyAt(
    private val key: (DownloadedMovie) -> Any,
    private val items: List<DownloadedMovie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
