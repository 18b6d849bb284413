/*
 * Turns each upstream map into one episode's progress value, taken from the first state whose
 * episodeID equals episodeId.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadProgressCollector(
    private val downstream: FlowCollector<Float>,
    private val episodeId: Int
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(value: Map<String, DownloadState>) {

        // With no matching state, or a null progress, 0f is emitted, so downstream gets a number
        // for every map.
        val progress =

            value.values
                .firstOrNull { state ->

                    state.episodeID == episodeId

                }?.progress ?: 0f

        downstream.emit(progress)
    }
}
