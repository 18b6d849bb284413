/*
 * Builds the body of a per-episode download panel. It shows a header with a padded season and
 * episode code and the episode name, then one of four sections chosen from the download id and the
 * stored status, then a Close button. Progress display and retry are handed to the
 * SeriesDetailsScreen passed in. Both delete paths only set that screen's episodeToDelete and
 * showDeleteConfirmDialog fields and leave confirmation to whatever reads them. Because invoke is
 * an extension on ColumnScope, it can only be called inside a Column's content.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.ui.components.mapDownloadErrorCodeToMessage
import com.elnevia.movies.ui.components.UnifiedDownloadCompletedUI
import com.elnevia.movies.ui.components.UnifiedDownloadFailedUI
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class EpisodeDownloadManageContent(
    private val episode: Episode,
    private val state: DownloadState?,
    private val downloadId: Int?,
    private val screen: SeriesDetailsScreen,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {

        Column(
            modifier =
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Season 1, episode 5 becomes "S01E05 - name". padStart only fills up to two
            // characters, so episode 112 stays "112".
            Text(
                text =
                    "S${episode.seasonNumber.toString().padStart(2, '0')}E${episode.episodeNumber.toString().padStart(2, '0')} - ${episode.episodeName}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = ElneViaWhite,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(16.dp))
            // A null state gives a null status, which matches neither string below.
            val status = state?.downloadStatus
            when {
                // Branch order matters: a non-null downloadId shows progress even when state
                // already says COMPLETED or FAILED.
                downloadId != null -> {
                    // Download still in progress
                    screen.EpisodeDownloadProgressContent(
                        episodeId = episode.episodeID,
                        downloadId = downloadId
                    )
                }
                // Status is compared exactly against fixed strings, so any other value or a
                // different letter case falls to the else branch.
                status == "COMPLETED" -> {
                    // The screen itself is passed as the context. Deleting only marks the episode
                    // and raises the confirmation flag, so nothing is removed yet.
                    UnifiedDownloadCompletedUI(
                        context = screen,
                        fileSizeBytes = state?.totalBytes,
                        quality = state?.selectedQuality,
                        onDelete = {
                            screen.episodeToDelete = episode.episodeID
                            screen.showDeleteConfirmDialog = true
                        },
                        downloadState = state
                    )
                }
                status == "FAILED" -> {
                    // Turns the possibly null error code into a readable message, which is passed
                    // as errorMessage.
                    val friendly = mapDownloadErrorCodeToMessage(state?.errorCode)
                    // Remove runs the same two steps as delete in the completed branch, so a
                    // failed entry uses the same confirmation dialog.
                    UnifiedDownloadFailedUI(
                        errorMessage = friendly,
                        onRetry = {
                            screen.retryEpisodeDownloadSameSettings(episode)
                        },
                        onRemove = {
                            screen.episodeToDelete = episode.episodeID
                            screen.showDeleteConfirmDialog = true
                        },
                        downloadState = state
                    )
                }
                else -> {
                    // Also reached when state exists but holds an unrecognised status.
                    Text(
                        text = "No download information available for this episode.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = ElneViaWhite.copy(alpha = 0.7f)
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            // Bottom actions: Close aligned to the end
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Close only calls onDismiss and changes no download state.
                Button(
                    onClick = onDismiss,
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = ElneViaRed,
                            contentColor = ElneViaWhite
                        )
                ) { Text("Close") }
            }
        }
    }
}
