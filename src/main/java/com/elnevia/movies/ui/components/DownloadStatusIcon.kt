/*
 * Draws a 16 dp download icon whose description and tint reflect three status flags, and lays the
 * DownloadedCheckmarkCanvas stroke over it when the download is complete. Both when blocks test
 * the flags in the same order, so when several are true, downloading wins over completed and
 * completed wins over paused.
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
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

private class DownloadStatusIcon(
    private val isDownloading: Boolean,
    private val isCompleted: Boolean,
    private val isPaused: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val isDownloading = this.isDownloading
        val isDownloadCompleted = this.isCompleted
        val isDownloadPaused = this.isPaused
        // Icon and the completed-state overlay share one box
        Box {
            Icon(
                painter = painterResource(R.drawable.download),
                contentDescription =
                    when {
                        // For example, downloading and paused both true still reads as in
                        // progress.
                        isDownloading -> "Download in progress"
                        isDownloadCompleted -> "Downloaded - Manage"
                        isDownloadPaused -> "Download paused - Manage"
                        else -> "Download episode"
                    },
                modifier = Modifier.size(16.dp),
                tint =
                    when {
                        isDownloading -> ElneViaRed
                        // Completed dims the icon to half-opacity white, and the red overlay below
                        // is drawn on top of it.
                        isDownloadCompleted -> ElneViaWhite.copy(alpha = 0.5f)
                        isDownloadPaused -> ElneViaRed.copy(alpha = 0.7f)
                        else -> ElneViaWhite
                    },
            )

            // Only the completed flag adds the overlay, even when downloading is also true. The
            // canvas matches the icon's 16 dp, so the stroke spans the icon corner to corner.
            if (isDownloadCompleted) {
                Canvas(modifier = Modifier.size(16.dp), onDraw = DownloadedCheckmarkCanvas)
            }
        }
    }
}
