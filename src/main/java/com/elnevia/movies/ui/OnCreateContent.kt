package com.elnevia.movies.ui

import androidx.compose.runtime.Composer

/**
 * Compose callback that draws the screen's content when invoked.
 */
internal class OnCreateContent(private val screen: EpisodePlayerScreen) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Passes a fixed 8 as the changed flags instead of forwarding p2.
        screen.render(p1, 8)
    }
}
