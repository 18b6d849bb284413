/*
 * Callable that forwards each invocation to the screen's enterPipMode.
 */
package com.elnevia.movies.ui

internal class EnterPipModeAction(private val screen: MoviePlayerScreen) : () -> Unit {
    override fun invoke() {
        screen.enterPipMode()
    }
}
