/*
 * Callable that forwards each click to the screen's onPlayOrPauseClicked handler.
 */
package com.elnevia.movies.ui

internal class PlayOrPauseAction(private val screen: MoviePlayerScreen) : () -> Unit {
    override fun invoke() {
        screen.onPlayOrPauseClicked()
    }
}
