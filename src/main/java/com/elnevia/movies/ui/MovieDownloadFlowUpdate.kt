package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.ui.model.DownloadProgress

import kotlinx.coroutines.flow.StateFlow

/**
 * Download flow update
 */
internal suspend fun MovieDetailsScreen.MovieDownloadFlowUpdate(
    activeDownloadId: Int?,
    downloadFlow: MutableState<StateFlow<DownloadProgress>?>
) {
    // If activeDownloadId is not null, update the download flow state
    activeDownloadId?.let { id ->
        downloadFlow.value = DownloadService.getDownloadProgressFlow(this, id)
    }
}
