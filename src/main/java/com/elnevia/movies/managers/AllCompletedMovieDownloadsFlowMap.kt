package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Gets all completed movie download states as a Flow.
 */
fun DownloadStateManager.getAllCompletedMovieDownloadsFlow(): Flow<List<DownloadState>> {
    // Recomputed on every map emission. Status and type must match exactly, including case. An
    // empty map gives an empty list.
    return _downloadStatesFlow.map { downloadStatesMap ->
        downloadStatesMap.values
            .asSequence()
            .filter { it.downloadStatus == "COMPLETED" && it.contentType == "movie" }
            .toList() // Materialize the sequence
    }
}
