/*
 * Flow of one episode's download progress as a Float; each collect wraps the collector in a new
 * EpisodeDownloadProgressCollector and collects upstream afresh, emitting 0f while no state
 * matches.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadProgressFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val episodeId: Int
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {

        upstream.collect(
            EpisodeDownloadProgressCollector(
                collector,
                episodeId
            )
        )

    }
}
