/*
 * Wraps the screen's onManageDownload in an (Episode) -> Unit object; it does the same thing as
 * EpisodeManageDownloadHandler.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class WatchedEpisodeManageDownloadHandler(private val screen: SeriesDetailsScreen) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        screen.onManageDownload(episode)
    }
}
