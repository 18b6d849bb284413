/*
 * Draws one episode row of a lazy list as a WatchNextEpisodeCard. The card's play, download and
 * manage callbacks go to the screen's handlers, and its arrows call navigateWatchNext with a step
 * of -1 or +1. The download state is read from episodeUiStates during composition, so the card
 * redraws when that State's map changes.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.ui.components.WatchNextEpisodeCard
import com.elnevia.movies.ui.model.EpisodeDownloadUiState

internal class EpisodeItemContent(
    private val screen: SeriesDetailsScreen,
    private val episode: Episode,
    private val episodeUiStates: State<Map<Int, EpisodeDownloadUiState>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Previous/next availability is judged against the episodes in playback order
        val ordered = screen.episodes.sortedWith(compareBy(Episode::seasonNumber, Episode::episodeNumber))
        // Episodes with no entry under their episodeID show as Idle.
        val downloadState = episodeUiStates.value[episode.episodeID] ?: EpisodeDownloadUiState.Idle
        // The arrows depend on the screen's watchNextIndex, not on this episode's position. With
        // five episodes, index 0 disables previous and index 4 disables next.
        WatchNextEpisodeCard(
            episode = episode,
            onPlay = EpisodePlayHandler(screen),
            onDownload = EpisodeDownloadHandler(screen),
            onManageDownload = EpisodeManageDownloadHandler(screen),
            onPrevious = { screen.navigateWatchNext(-1) },
            onNext = { screen.navigateWatchNext(1) },
            hasPrevious = screen.watchNextIndex > 0,
            hasNext = screen.watchNextIndex < ordered.size - 1,
            modifier = Modifier.padding(vertical = 4.dp),
            uiState = downloadState
        )
    }
}
