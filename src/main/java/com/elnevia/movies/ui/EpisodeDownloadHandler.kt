/*
 * Wraps the screen's onEpisodeDownload in an (Episode) -> Unit object, so it can be passed
 * wherever a download callback is expected.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class EpisodeDownloadHandler(private val screen: SeriesDetailsScreen) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        screen.onEpisodeDownload(episode)
    }
}
