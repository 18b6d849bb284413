/*
 * Reduces each incoming map of download states to its completed movie entries and forwards that
 * list to the wrapped collector, one list per map.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class AllCompletedMovieDownloadsFlowMapCollector<T>(private val collector: FlowCollector<List<DownloadState>>) :
    FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        // A map with no matching entries still forwards an empty list.
        val completedMovieDownloads =
            value.values.asSequence().filter { it.downloadStatus == "COMPLETED" && it.contentType == "movie" }
                .toList()

        collector.emit(completedMovieDownloads)
    }
}
