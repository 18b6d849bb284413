/*
 * Averages the progress of the QUEUED, DOWNLOADING and PAUSED downloads in each state map and
 * emits that average downstream.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.FlowCollector

internal class OverallProgressCollector(
	private val collector: FlowCollector<Float>
) : FlowCollector<Map<String, DownloadState>> {
	override suspend fun emit(value: Map<String, DownloadState>) {
		val activeStates = value.values.filter { state ->
			state.downloadStatus in listOf(
				"QUEUED",
				"DOWNLOADING",
				"PAUSED"
			)
		}

		// With no active entries this emits 0 rather than dividing by zero; progresses of 0.2 and
		// 0.6 give 0.4.
		val avgProgress = if (activeStates.isEmpty()) {
			0f
		} else {
			(activeStates.sumOf { it.progress.toDouble() } / activeStates.size).toFloat()
		}
		collector.emit(avgProgress)
	}
}
