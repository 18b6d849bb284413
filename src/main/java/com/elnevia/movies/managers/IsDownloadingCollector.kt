/*
 * Maps each download-state snapshot to whether the entry keyed by id is queued, downloading or
 * paused.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.FlowCollector

internal class IsDownloadingCollector(
    private val collector: FlowCollector<Boolean>,
    private val id: String
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        // Direct key lookup, unlike the episode version's scan; an absent key gives null, which
        // yields false.
        val state = value[id]
        // Queued, running and paused downloads all count as "downloading".
        collector.emit(state?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED"))
    }
}
