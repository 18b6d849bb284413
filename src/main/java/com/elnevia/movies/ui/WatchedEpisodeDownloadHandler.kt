/*
 * Wraps the screen's onEpisodeDownload in an (Episode) -> Unit object; it does the same thing as
 * EpisodeDownloadHandler.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class WatchedEpisodeDownloadHandler(private val screen: SeriesDetailsScreen) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        screen.onEpisodeDownload(episode)
    }
}
