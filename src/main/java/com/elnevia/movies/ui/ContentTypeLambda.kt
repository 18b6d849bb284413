/*
 * Turns an item content-type function into an index lookup over the list.
 */
package com.elnevia.movies.ui

internal class ContentTypeLambda(
    val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
