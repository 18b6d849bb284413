/*
 * Callback with no arguments that forwards a surface click to the screen.
 */
package com.elnevia.movies.ui

private class SurfaceClickHandler(
    private val screen: MoviePlayerScreen,
) : () -> Unit {
    override fun invoke() {
        screen.onSurfaceClicked()
    }
}
