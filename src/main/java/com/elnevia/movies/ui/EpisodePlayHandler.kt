/*
 * Wraps the screen's onEpisodePlay in an (Episode) -> Unit object, so it can be passed as a card's
 * play callback.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class EpisodePlayHandler(private val screen: SeriesDetailsScreen) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        screen.onEpisodePlay(episode)
    }
}
