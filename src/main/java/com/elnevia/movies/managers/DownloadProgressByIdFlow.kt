package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.DownloadProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect wraps the collector in a new DownloadProgressFlowByDownloadIdMapCollector with manager and
 * downloadId, and starts its own upstream collection.
 */
class DownloadProgressByIdFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val manager: DownloadStateManager,
    private val downloadId: Int
) : Flow<DownloadProgress> {

    override suspend fun collect(collector: FlowCollector<DownloadProgress>) {

        upstream.collect(
            DownloadProgressFlowByDownloadIdMapCollector<DownloadProgress>(
                collector,
                manager,
                downloadId
            )
        )

    }
}
