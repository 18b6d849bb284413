/*
 * Builds a flow of per-series maps from episode ID to UI state out of the shared download-state
 * map flow, running the source through SeriesEpisodeUiStatesCollector on each collect. The manager
 * is passed along only to convert states.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.EpisodeDownloadUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun seriesEpisodeUiStatesFlow(
    source: Flow<Map<String, DownloadState>>,
    seriesID: Int,
    manager: DownloadStateManager
): Flow<Map<Int, EpisodeDownloadUiState>> = SeriesEpisodeUiStatesFlow(source, seriesID, manager)

private class SeriesEpisodeUiStatesFlow(
    private val source: Flow<Map<String, DownloadState>>,
    private val seriesID: Int,
    private val manager: DownloadStateManager
) : Flow<Map<Int, EpisodeDownloadUiState>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, EpisodeDownloadUiState>>) {
        // Each collector starts its own collection of source and gets one map per upstream
        // snapshot, even when the series' episodes have not changed.
        source.collect(SeriesEpisodeUiStatesCollector(collector, seriesID, manager))
    }
}
