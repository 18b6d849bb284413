/*
 * Content lambda that draws the episode player screen by calling its render method.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.Composable

internal class OnCreateContent(private val screen: EpisodePlayerScreen) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        screen.render()
    }
}
