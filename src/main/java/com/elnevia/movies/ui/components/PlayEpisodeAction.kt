/*
 * Binds an episode to the play callback, calling it when invoked.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private class PlayEpisodeAction(private val onPlay: (Episode) -> Unit, private val episode: Episode) : () -> Unit {
    override fun invoke() = onPlay(episode)
}
