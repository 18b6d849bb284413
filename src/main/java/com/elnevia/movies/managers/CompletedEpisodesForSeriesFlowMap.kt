package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Gets all completed episode download states for a specific series.
 */
fun DownloadStateManager.getCompletedEpisodesForSeriesFlow(seriesID: Int): Flow<List<DownloadState>> {
    return _downloadStatesFlow.map { downloadStatesMap ->
        downloadStatesMap.values
            .asSequence()
            .filter {
                // Series, status and type must all match exactly. A series with no completed
                // episodes gives an empty list, not null.
                it.seriesID == seriesID &&
                it.downloadStatus == "COMPLETED" &&
                it.contentType == "episode"
            }
            .toList() // Materialize the sequence
    }
}
