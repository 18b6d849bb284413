/*
 * Counts how many download states in each incoming map are QUEUED, DOWNLOADING or PAUSED and
 * passes that count downstream.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveDownloadsCountCollector(
	private val collector: FlowCollector<Int>
) : FlowCollector<Map<String, DownloadState>> {
	override suspend fun emit(value: Map<String, DownloadState>) {
		// An empty map emits 0.
		val count = value.values.count { state ->
			state.downloadStatus in listOf(
				"QUEUED",
				"DOWNLOADING",
				"PAUSED"
			)
		}
		collector.emit(count)
	}
}
