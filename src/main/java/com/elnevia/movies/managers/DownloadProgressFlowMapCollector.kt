/*
 * For each incoming map of download states, forwards the progress of the entry with the given key,
 * emitting 0f when that key is absent.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class DownloadProgressFlowMapCollector<T>(private val collector: FlowCollector<Float>, private val downloadStateId: String) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        collector.emit(value[downloadStateId]?.progress ?: 0f)
    }
}
