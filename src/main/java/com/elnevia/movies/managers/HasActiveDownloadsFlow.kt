/*
 * Each collect subscribes upstream through a HasActiveDownloadsCollector, handing it the manager
 * so logging uses the manager's tag.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasActiveDownloadsFlow(
	private val upstream: Flow<Map<String, DownloadState>>,
	private val manager: GlobalDownloadStatusManager
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		upstream.collect(HasActiveDownloadsCollector(collector, manager))
	}
}
