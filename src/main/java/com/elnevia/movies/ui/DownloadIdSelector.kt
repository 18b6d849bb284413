/*
 * Keys each downloaded movie by its download ID, not its movie ID.
 */
package com.elnevia.movies.ui

private data object DownloadIdSelector : (DownloadedMovie) -> Any {
    override fun invoke(it: DownloadedMovie) = it.downloadState.downloadID
}
