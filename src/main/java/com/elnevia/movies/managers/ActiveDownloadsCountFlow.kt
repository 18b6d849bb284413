/*
 * Each collect wraps the downstream collector in an ActiveDownloadsCountCollector, so every map
 * the upstream emits becomes exactly one count.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveDownloadsCountFlow(
	private val upstream: Flow<Map<String, DownloadState>>
) : Flow<Int> {
	override suspend fun collect(collector: FlowCollector<Int>) {
		upstream.collect(ActiveDownloadsCountCollector(collector))
	}
}
