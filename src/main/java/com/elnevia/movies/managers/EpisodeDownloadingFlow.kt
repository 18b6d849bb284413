/*
 * Wraps a flow of download-state maps into a Boolean flow for one episode ID, handing each
 * collection to EpisodeDownloadingCollector.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun isDownloadingEpisodeFlow(source: Flow<Map<String, DownloadState>>, episodeID: Int): Flow<Boolean> =
    EpisodeDownloadingFlow(source, episodeID)

private class EpisodeDownloadingFlow(
    private val source: Flow<Map<String, DownloadState>>,
    private val episodeID: Int
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each call to collect starts its own collection of source, and one Boolean is emitted per
        // upstream map, including repeats of the same value.
        source.collect(EpisodeDownloadingCollector(collector, episodeID))
    }
}
