/*
 * Renders the body of one movie's download-management dialog. It picks one of four views by
 * checking, in order, whether a download is active, whether the stored status string is COMPLETED,
 * whether it is FAILED, and otherwise shows a fallback message. The active view collects a
 * StateFlow of DownloadProgress held in a MutableState, so the timeline and details recompose on
 * each emission. Completed and failed actions are delegated to MovieDetailsScreen, and a Close
 * button follows every view.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.components.DownloadPhaseTimelineComponent
import com.elnevia.movies.ui.components.UnifiedDownloadCompletedUI
import com.elnevia.movies.ui.components.UnifiedDownloadFailedUI
import com.elnevia.movies.ui.components.mapDownloadErrorCodeToMessage
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import kotlinx.coroutines.flow.StateFlow

/**
 * Card content of the download management dialog: shows the live progress of an active
 * download, or the completed / failed state, followed by a close button.
 */
internal class MovieDownloadManageCardContent(
    private val screen: MovieDetailsScreen,
    private val downloadState: DownloadState?,
    private val activeDownloadId: Int?,
    private val downloadFlow: MutableState<StateFlow<DownloadProgress>?>,
    private val onDismiss: () -> Unit
) {
    /**
     * Called as content(cardScope) from a composable. Because the active-download check comes
     * first in the when, a running download hides the stored state even if that state reads
     * COMPLETED.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // Scrolling is applied before padding, so the padding scrolls with the content. The
        // remembered scroll state keeps the position across recompositions.
        val dialogModifier =
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(20.dp)
        Column(dialogModifier) {
            val titleText = screen.movie.movieName
            val titleStyle = MaterialTheme.typography.titleLarge
            // Long movie names are cut to two lines with an ellipsis so the status area stays
            // visible.
            Text(
                titleText,
                color = ElneViaWhite,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = titleStyle
            )
            Spacer(Modifier.height(16.dp))
            // With a null downloadState the status is null, so only the active branch or the
            // fallback can match.
            val status = downloadState?.downloadStatus
            when {
                activeDownloadId != null -> {
                    // Reading the MutableState during composition subscribes to it, so assigning a
                    // flow later recomposes this branch. While it is null, nothing is drawn here
                    // and only the surrounding spacing remains.
                    val flow = downloadFlow.value
                    if (flow != null) {
                        // The first frame uses the flow's current value, and later emissions
                        // trigger recomposition.
                        val downloadProgressFlow: State<DownloadProgress> = flow.collectAsState()
                        DownloadPhaseTimelineComponent(downloadProgressFlow.value)
                        Spacer(Modifier.height(16.dp))
                        // value is read through a getter, so the compiler cannot smart-cast it;
                        // the InProgress branch casts explicitly.
                        when (downloadProgressFlow.value) {
                            is DownloadProgress.InProgress -> {
                                screen.MovieDownloadProgressDetails(downloadProgressFlow.value as DownloadProgress.InProgress)
                            }
                            is DownloadProgress.Paused -> {
                                val btnText = "Download is paused. You can resume it from the main download UI."
                                val btnStyle = MaterialTheme.typography.bodyMedium
                                Text(btnText, color = ElneViaWhite.copy(alpha = 0.8f), style = btnStyle)
                            }
                            else -> {
                                // Every progress subtype other than InProgress and Paused falls
                                // through to this text.
                                val btnText = "Preparing download..."
                                val btnStyle = MaterialTheme.typography.bodyMedium
                                Text(btnText, color = ElneViaWhite.copy(alpha = 0.8f), style = btnStyle)
                            }
                        }
                    }
                }
                // Statuses are matched as exact, case-sensitive strings, so a value like
                // "completed" lands in the fallback.
                status == "COMPLETED" -> {
                    UnifiedDownloadCompletedUI(
                        screen,
                        downloadState?.totalBytes,
                        downloadState?.selectedQuality,
                        // The delete button asks for confirmation, then the dialog is dismissed.
                        screen.showRemovalConfirmAction(onDismiss),
                        downloadState = downloadState
                    )
                }
                status == "FAILED" -> {
                    // A null downloadState passes a null error code to the mapper.
                    val text = mapDownloadErrorCodeToMessage(downloadState?.errorCode)
                    UnifiedDownloadFailedUI(
                        text,
                        {
                            // Retry closes the dialog before restarting the download flow on the
                            // screen.
                            onDismiss()
                            screen.initiateDownloadFlow()
                        },
                        {
                            // Delete likewise closes the dialog first, then removes the failed
                            // download.
                            onDismiss()
                            screen.deleteFailedDownload()
                        },
                        downloadState = downloadState
                    )
                }
                else -> {
                    val fallbackText = "No download information available for this movie."
                    val fallbackStyle = MaterialTheme.typography.bodyLarge
                    Text(fallbackText, color = ElneViaWhite.copy(alpha = 0.7f), style = fallbackStyle)
                }
            }
            Spacer(Modifier.height(20.dp))
            // The right-aligned Close button is shown under every branch and only calls onDismiss.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ElneViaRed,
                        contentColor = ElneViaWhite
                    )
                ) {
                    Text("Close")
                }
            }
        }
    }
}
