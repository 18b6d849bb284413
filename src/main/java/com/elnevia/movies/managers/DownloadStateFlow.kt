/*
 * Gives a flow of the DownloadState stored under map key id; every collect runs its own upstream
 * collection via a new DownloadStateFlowCollector, emitting null while the key is absent.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadStateFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val id: String
) : Flow<DownloadState?> {

    override suspend fun collect(collector: FlowCollector<DownloadState?>) {

        upstream.collect(
            DownloadStateFlowCollector(
                collector,
                id
            )
        )

    }
}
