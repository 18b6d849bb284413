/*
 * Forwards, for every upstream map, the first DownloadState whose episodeID equals episodeId, in
 * the map's iteration order, or null when the episode has no entry.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadStateCollector(
    private val downstream: FlowCollector<DownloadState?>,
    private val episodeId: Int
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(value: Map<String, DownloadState>) {

        downstream.emit(

            value.values.firstOrNull {
                it.episodeID == episodeId
            }

        )

    }
}
