package com.elnevia.movies.managers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Gets a Flow of progress updates for a specific download.
 */
fun DownloadStateManager.getDownloadProgressFlow(id: String): Flow<Float> {
    // An id absent from the map yields 0f, the same as a download with no progress.
    return _downloadStatesFlow.map { states ->
        states[id]?.progress ?: 0f
    }
}
