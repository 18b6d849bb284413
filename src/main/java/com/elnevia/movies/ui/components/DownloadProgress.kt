/*
 * Wraps the download state as a Float supplier that reads the progress again on each call.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.ui.model.EpisodeDownloadUiState

private class DownloadProgress(private val uiState: EpisodeDownloadUiState) : () -> Float {
    override fun invoke(): Float = uiState.progress
}
