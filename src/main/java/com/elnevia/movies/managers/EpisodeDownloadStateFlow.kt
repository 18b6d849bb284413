/*
 * Cold flow of one episode's DownloadState: each collect starts its own upstream collection
 * through a new EpisodeDownloadStateCollector, so every upstream map becomes one nullable state
 * downstream.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadStateFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val episodeId: Int
) : Flow<DownloadState?> {

    override suspend fun collect(collector: FlowCollector<DownloadState?>) {

        upstream.collect(
            EpisodeDownloadStateCollector(
                collector,
                episodeId
            )
        )

    }
}
