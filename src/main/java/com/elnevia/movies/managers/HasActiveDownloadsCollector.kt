/*
 * Maps each snapshot of download states to true when any entry is QUEUED, DOWNLOADING or PAUSED,
 * and passes the flag downstream.
 */
package com.elnevia.movies.managers

import android.util.Log

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.FlowCollector

internal class HasActiveDownloadsCollector(
	private val collector: FlowCollector<Boolean>,
	private val manager: GlobalDownloadStatusManager
) : FlowCollector<Map<String, DownloadState>> {
	override suspend fun emit(value: Map<String, DownloadState>) {
		val hasActive = value.values.any { state ->
			state.downloadStatus in listOf(
				"QUEUED",
				"DOWNLOADING",
				"PAUSED"
			)
		}

		// The message is only built when debug logging is enabled for the manager's tag.
		if (Log.isLoggable(manager.TAG, Log.DEBUG)) {
			Log.d(manager.TAG, "Active downloads check: $hasActive (${value.size} total states)")
		}

		collector.emit(hasActive)
	}
}
