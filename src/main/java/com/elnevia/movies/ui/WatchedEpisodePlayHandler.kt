/*
 * Wraps the screen's onEpisodePlay in an (Episode) -> Unit object; it does the same thing as
 * EpisodePlayHandler.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class WatchedEpisodePlayHandler(private val screen: SeriesDetailsScreen) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        screen.onEpisodePlay(episode)
    }
}
