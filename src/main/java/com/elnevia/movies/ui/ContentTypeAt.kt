/*
 * Turns a per-movie content-type function into an index lookup over items.
 */
package com.elnevia.movies.ui

private class ContentTypeAt(
    private val contentType: (DownloadedMovie) -> Any?,
    private val items: List<DownloadedMovie>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
