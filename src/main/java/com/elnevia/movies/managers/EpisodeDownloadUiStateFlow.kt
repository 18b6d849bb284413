/*
 * Flow of EpisodeDownloadUiState for the map entry keyed by id. Every collect creates a new
 * EpisodeDownloadUiStateCollector that shares this flow's manager and starts a separate upstream
 * collection, so each upstream map produces one UI state for that collector.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.EpisodeDownloadUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeDownloadUiStateFlow(
    private val upstream: Flow<Map<String, DownloadState>>,
    private val manager: DownloadStateManager,
    private val id: String
) : Flow<EpisodeDownloadUiState> {

    override suspend fun collect(collector: FlowCollector<EpisodeDownloadUiState>) {

        upstream.collect(
            EpisodeDownloadUiStateCollector(
                collector,
                manager,
                id
            )
        )

    }
}
