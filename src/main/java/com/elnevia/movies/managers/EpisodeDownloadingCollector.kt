/*
 * Maps each snapshot of download states to whether one episode is downloading, by finding the
 * first state whose episodeID matches and testing its status.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.FlowCollector

internal class EpisodeDownloadingCollector(
    private val collector: FlowCollector<Boolean>,
    private val episodeID: Int
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        // If several states share this episode, only the first in the map's iteration order
        // counts; if none match, state is null, null is not in the list, and false is emitted.
        val state = value.values.firstOrNull { it.episodeID == episodeID }
        // Queued, running and paused downloads all count as "downloading".
        collector.emit(state?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED"))
    }
}
