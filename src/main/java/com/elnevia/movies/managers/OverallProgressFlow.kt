/*
 * Each collect pipes the upstream state maps through an OverallProgressCollector, so one averaged
 * Float is emitted per map.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OverallProgressFlow(
	private val upstream: Flow<Map<String, DownloadState>>
) : Flow<Float> {
	override suspend fun collect(collector: FlowCollector<Float>) {
		upstream.collect(OverallProgressCollector(collector))
	}
}
