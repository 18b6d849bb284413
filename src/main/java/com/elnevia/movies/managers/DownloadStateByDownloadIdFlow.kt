/*
 * Exposes one download's state, looked up by download id, as a flow: each collect starts a fresh
 * upstream collection through a new DownloadStateByDownloadIdCollector, so collectors share no
 * state.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadStateByDownloadIdFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val downloadId: Int
) : Flow<DownloadState?> {

    override suspend fun collect(collector: FlowCollector<DownloadState?>) {

        upstream.collect(
            DownloadStateByDownloadIdCollector(
                collector,
                downloadId
            )
        )

    }
}
