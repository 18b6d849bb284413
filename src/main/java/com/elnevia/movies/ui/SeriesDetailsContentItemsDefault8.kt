/*
 * Renders one episode row in the same way as SeriesDetailsContentItemsDefault4. It fetches the
 * episode at the index, reads its download state from the shared map by episode ID, and draws a
 * padded EpisodeCard. Its clicks go to the Watched handler objects instead of the plain ones.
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

class SeriesDetailsContentItemsDefault8(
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
        // Reading State.value makes the row recompose on map changes, and a missing episode ID
        // falls back to Idle.
        val episodeState = episodeUiStates.value[episode.episodeID] ?: EpisodeDownloadUiState.Idle
        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
            EpisodeCard(
                episode = episode,
                onPlayClick = WatchedEpisodePlayHandler(screen),
                onDownloadClick = WatchedEpisodeDownloadHandler(screen),
                onCancelClick = WatchedEpisodeManageDownloadHandler(screen),
                uiState = episodeState,
            )
        }
    }
}
