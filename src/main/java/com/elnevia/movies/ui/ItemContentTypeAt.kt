/*
 * Turns a per-item content-type function into a lookup by index over items; an index outside the
 * list throws.
 */
package com.elnevia.movies.ui

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
