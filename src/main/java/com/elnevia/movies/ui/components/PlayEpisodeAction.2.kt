/*
 * Binds one episode to a play callback, giving a no-argument action that passes that episode on
 * each call.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private class PlayEpisodeAction(private val onPlay: (Episode) -> Unit, private val episode: Episode) :
    () -> Unit {
    override fun invoke() {
        onPlay(episode)
    }
}
