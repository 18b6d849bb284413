/*
 * Reduces each incoming map of download states to the completed episode entries of one series,
 * fixed at construction, and forwards that list to the wrapped collector.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class CompletedEpisodesForSeriesFlowMapCollector<T>(
    private val collector: FlowCollector<List<DownloadState>>, private val seriesID: Int
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {

        val completedEpisodeDownloads =
            value.values.asSequence().filter {
                // All three conditions must hold, so completed movies are never included.
                it.seriesID == seriesID && it.downloadStatus == "COMPLETED" && it.contentType == "episode"
            }.toList()

        collector.emit(completedEpisodeDownloads)
    }
}
