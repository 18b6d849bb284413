/*
 * Renders an episode's download icon, choosing its accessibility label and tint from the download
 * state and two flags. The checks run in a fixed order: an active download wins over completed,
 * and completed wins over paused. With none of them set, the icon is plain white.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.elnevia.movies.R
import com.elnevia.movies.ui.model.EpisodeDownloadUiState
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

private class EpisodeDownloadStatusContent(
    private val uiState: EpisodeDownloadUiState,
    private val isCompleted: Boolean,
    private val isPaused: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val contentDescription = when {
            uiState.isDownloading -> "Download in progress"
            isCompleted -> "Downloaded - Manage"
            isPaused -> "Download paused - Manage"
            else -> "Download episode"
        }
        val iconTint = when {
            uiState.isDownloading -> ElneViaRed
            isCompleted -> ElneViaRed
            // Paused uses the same red at 70% opacity, so it stays apart from downloading and
            // completed.
            isPaused -> ElneViaRed.copy(alpha = 0.7f)
            else -> ElneViaWhite
        }
        Box {
            Icon(
                painter = painterResource(id = R.drawable.download),
                contentDescription = contentDescription,
                modifier = Modifier.size(18.dp),
                tint = iconTint
            )
            if (isCompleted) {
                // The canvas matches the icon's 18 dp, so the line runs corner to corner across
                // it.
                Canvas(modifier = Modifier.size(18.dp), onDraw = RedLineDrawer)
            }
        }
    }
}
