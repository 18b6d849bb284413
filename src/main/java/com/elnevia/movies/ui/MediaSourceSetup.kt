/*
 * Builds the screen's media source from the current download state, but only once the player is
 * marked as initialized.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.DownloadState

private class MediaSourceSetup(
    private val screen: MoviePlayerScreen,
    private val playerInitialized: MutableState<Boolean>,
    private val downloadState: MutableState<DownloadState?>,
) {
    suspend fun invoke() {
        // Both holders are read at call time, so a call made too early does nothing and must be
        // repeated.
        if (playerInitialized.value) {
            screen.setupMediaSource(
                exoPlayer = screen.player,
                downloadState = downloadState.value
            )
        }
    }
}
