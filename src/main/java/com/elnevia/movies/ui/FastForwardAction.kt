/*
 * Callable that forwards each invocation to the screen's onFastForward handler.
 */
package com.elnevia.movies.ui

internal class FastForwardAction(private val screen: MoviePlayerScreen) : () -> Unit {
    override fun invoke() {
        screen.onFastForward()
    }
}
