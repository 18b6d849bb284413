package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class PlayerSetupLauncher(
    private val screen: MoviePlayerScreen,
    private val downloadState: MutableState<DownloadState?>,
    private val playerInitialized: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // loadDownloadState runs on the IO dispatcher and gets the state holders themselves, so it can
        // write both back.
        withContext(Dispatchers.IO) {
            loadDownloadState(screen, downloadState, playerInitialized)
        }
    }
}
