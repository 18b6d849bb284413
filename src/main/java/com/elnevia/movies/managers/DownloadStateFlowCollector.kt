/*
 * Looks up each upstream map by key id and forwards the result downstream, so a missing entry is
 * emitted as null rather than skipped.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class DownloadStateFlowCollector(
    private val downstream: FlowCollector<DownloadState?>,
    private val id: String
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(value: Map<String, DownloadState>) {

        downstream.emit(
            value[id]
        )

    }

}
