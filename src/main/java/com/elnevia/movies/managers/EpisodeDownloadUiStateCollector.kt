/*
 * Converts each upstream map into an EpisodeDownloadUiState by handing the entry under key id to
 * manager.toEpisodeUiState; when the key is absent, that call receives null, and its result is
 * still emitted.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.EpisodeDownloadUiState
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadUiStateCollector(
    private val downstream: FlowCollector<EpisodeDownloadUiState>,
    private val manager: DownloadStateManager,
    private val id: String
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(value: Map<String, DownloadState>) {

        downstream.emit(

            manager.toEpisodeUiState(
                value[id]
            )

        )

    }
}
