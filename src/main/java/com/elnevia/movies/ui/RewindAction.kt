/*
 * Callable that forwards each invocation to the screen's onRewind handler.
 */
package com.elnevia.movies.ui

internal class RewindAction(private val screen: MoviePlayerScreen) : () -> Unit {
    override fun invoke() {
        screen.onRewind()
    }
}
