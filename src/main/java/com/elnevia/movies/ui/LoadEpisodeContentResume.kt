/*
 * Wraps the screen's loadEpisodeContent as a suspending callable object.
 */
package com.elnevia.movies.ui

private class LoadEpisodeContentResume(private val screen: MoviePlayerScreen) {
    suspend operator fun invoke() {
        screen.loadEpisodeContent()
    }
}
