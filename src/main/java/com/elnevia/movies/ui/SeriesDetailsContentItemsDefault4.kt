/*
 * Renders one episode row of a lazy list. It takes the episode at the given index and looks up its
 * download state in the shared map, keyed by episode ID. It then draws a horizontally padded
 * EpisodeCard whose play, download and cancel clicks go to handler objects built around the
 * screen.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.ui.components.EpisodeCard
import com.elnevia.movies.ui.model.EpisodeDownloadUiState

class SeriesDetailsContentItemsDefault4(
    private val items: List<Episode>,
    private val episodeUiStates: State<Map<Int, EpisodeDownloadUiState>>,
    private val screen: SeriesDetailsScreen,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val episode = items[index]
        // Reading State.value here makes the row recompose when the map changes. An episode with
        // no entry shows as Idle.
        val episodeState = episodeUiStates.value[episode.episodeID] ?: EpisodeDownloadUiState.Idle
        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
            EpisodeCard(
                episode = episode,
                onPlayClick = EpisodePlayHandler(screen),
                onDownloadClick = EpisodeDownloadHandler(screen),
                onCancelClick = EpisodeManageDownloadHandler(screen),
                uiState = episodeState,
            )
        }
    }
}
