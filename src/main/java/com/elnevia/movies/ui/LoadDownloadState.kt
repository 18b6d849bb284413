/*
 * Looks up the stored download state for the screen's current movie or episode, then marks the
 * player as initialized.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.DownloadState

internal suspend fun loadDownloadState(
    screen: MoviePlayerScreen,
    downloadState: MutableState<DownloadState?>,
    playerInitialized: MutableState<Boolean>
) {
    downloadState.value = when (screen.contentType) {
        MoviePlayerScreen.ContentType.MOVIE -> screen.downloadStateManager.getMovieDownloadState(
            screen.movieID
        )

        MoviePlayerScreen.ContentType.EPISODE -> screen.downloadStateManager.getEpisodeDownloadState(
            screen.episodeID
        )
    }
    // Set after downloadState is assigned, so code waiting on this flag sees the looked-up state.
    playerInitialized.value = true
}
