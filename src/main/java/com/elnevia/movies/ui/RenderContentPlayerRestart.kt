/*
 * Composable wrapper that draws the screen's content player.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.Composable

private class RenderContentPlayerRestart(
    private val screen: MoviePlayerScreen,
) {
    @Composable
    fun invoke() {
        screen.RenderContentPlayer()
    }
}
