/*
 * For each download-state snapshot, builds a map from episode ID to UI state covering every
 * episode entry in one series, converting each entry through the manager.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.EpisodeDownloadUiState

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesEpisodeUiStatesCollector(
    private val collector: FlowCollector<Map<Int, EpisodeDownloadUiState>>,
    private val seriesID: Int,
    private val manager: DownloadStateManager
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        collector.emit(
            value.values.asSequence()
                .filter { it.contentType == "episode" && it.seriesID == seriesID }
                .associate { state -> state.episodeID to manager.toEpisodeUiState(state) }
        )
    }
}
