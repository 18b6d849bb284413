/*
 * Gives every downloaded movie a null content type.
 */
package com.elnevia.movies.ui

private data object NoContentType : (DownloadedMovie) -> Any? {
    override fun invoke(item: DownloadedMovie) = null
}
