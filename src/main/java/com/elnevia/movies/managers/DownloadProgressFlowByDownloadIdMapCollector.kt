/*
 * Turns each incoming map of download states into a single DownloadProgress for one download ID
 * and forwards it, using the manager's mapToDownloadProgress for the conversion.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.DownloadProgress
import kotlinx.coroutines.flow.FlowCollector

class DownloadProgressFlowByDownloadIdMapCollector<T>(
    private val collector: FlowCollector<DownloadProgress>,
    private val manager: DownloadStateManager,
    private val downloadId: Int
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        // Each state's Long downloadID is converted to Int before the comparison. If several
        // entries match, the first in the map's iteration order wins, and if none does, null is
        // passed on.
        val downloadState = value.values.firstOrNull { it.downloadID.toInt() == downloadId }
        val downloadProgress = manager.mapToDownloadProgress(downloadState)
        collector.emit(value = downloadProgress)
    }
}
