/*
 * For each upstream map, emits the first DownloadState whose downloadID, converted with toInt,
 * equals downloadId, or null if none does, so every map yields exactly one emission.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class DownloadStateByDownloadIdCollector(
    private val downstream: FlowCollector<DownloadState?>,
    private val downloadId: Int
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(value: Map<String, DownloadState>) {

        downstream.emit(

            value.values.firstOrNull {
                it.downloadID.toInt() == downloadId
            }

        )

    }
}
