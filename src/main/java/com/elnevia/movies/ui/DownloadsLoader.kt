package com.elnevia.movies.ui

import com.elnevia.movies.entities.DownloadedContent

/**
 * Loads downloaded content through the screen's downloaded content manager.
 *
 * @param screen The host [DownloadedMoviesScreen] providing manager access.
 */
internal class DownloadsLoader(private val screen: DownloadedMoviesScreen) {
    /**
     * Fetches all movie downloads.
     *
     * @return A list of [DownloadedContent] representing downloaded movies.
     */
    suspend fun load(): List<DownloadedContent> = screen.downloadedContentManager.getAllMovieDownloads()
}
