/*
 * Turns a flow of download-state maps into a Boolean flow for one download id; each collect passes
 * its collector to IsDownloadingCollector.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun isDownloadingFlow(source: Flow<Map<String, DownloadState>>, id: String): Flow<Boolean> =
    IsDownloadingFlow(source, id)

private class IsDownloadingFlow(
    private val source: Flow<Map<String, DownloadState>>,
    private val id: String
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collector starts its own upstream collection, and nothing is deduplicated, so equal
        // Booleans in a row are all emitted.
        source.collect(IsDownloadingCollector(collector, id))
    }
}
