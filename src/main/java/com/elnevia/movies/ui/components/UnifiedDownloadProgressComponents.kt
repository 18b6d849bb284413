/*
 * Compose views for a download in each of its states: in progress, paused, failed and completed,
 * plus an inline failed area. Each function is stateless: it draws a Column of text and buttons
 * from its parameters and passes every user action back through the caller's lambdas. The
 * in-progress view turns byte counts into a bar fraction and uses Android's Formatter and
 * DateUtils to format sizes, speed and ETA, hiding any line whose inputs are not positive. The
 * failed and completed views call DownloadErrorDetails or DownloadCompletionMetrics only when a
 * DownloadState is passed. Most labels are literal English strings, except in
 * UnifiedFailedInlineArea, which reads string resources.
 */
package com.elnevia.movies.ui.components

import android.content.Context
import android.text.format.DateUtils
import android.text.format.Formatter
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * Unified download progress UI component.
 * 
 * This component provides:
 * - Progress bar with percentage
 * - File size information (downloaded/total)
 * - Download speed and ETA
 * - Pause and Cancel buttons
 */
@Composable
fun UnifiedDownloadInProgressUI(
    progress: DownloadProgress.InProgress,
    context: Context,
    onPause: (() -> Unit)? = null,
    onCancel: () -> Unit,
    showTitle: Boolean = true
) {
    val bytesDownloaded = progress.bytesDownloaded
    val total = progress.totalBytes
    // A total of zero or less means the size is unknown, so the fraction falls back to 0f and no
    // division by zero happens. For example, 25,000,000 of 100,000,000 bytes gives 0.25.
    val progressFraction = if (total > 0) {
        bytesDownloaded.toFloat() / total.toFloat()
    } else 0f
    
    // Read ETA and speed
    val etaMs = progress.etaInMilliseconds
    // The ETA is treated as milliseconds, matching the division by 1000 below. The speed is
    // treated as bytes per second, so it can be formatted with formatFileSize.
    val speedBps = progress.downloadedBytesPerSecond
    
    // The children are stacked with a fixed 12dp gap. Hidden rows leave no empty slot, so the
    // spacing stays even whichever lines are shown.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // When showTitle is false the heading is left out, and the progress bar becomes the first
        // child.
        if (showTitle) {
            Text(
                text = "Downloading...",
                color = ElneViaWhite,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Progress bar
        LinearProgressIndicator(
            progress = { progressFraction },
            color = ElneViaRed,
            modifier = Modifier.fillMaxWidth()
        )

        // File size information
        if (bytesDownloaded > 0 && total > 0) {
            // formatFileSize uses the context to pick locale-aware units, so the exact text (for
            // example "24 MB" against "23.8 MB") depends on the device.
            val downloadedStr = Formatter.formatFileSize(context, bytesDownloaded)
            val totalStr = Formatter.formatFileSize(context, total)
            // The same fraction as the bar is shown with one decimal, so 0.2537 prints as "25.4%".
            // String.format uses the default locale, so the decimal separator can be a comma.
            val percentage = String.format("%.1f%%", progressFraction * 100)
            // The line only appears when both counts are positive. Until the first bytes arrive,
            // or while the total is unknown, only the bar is shown.
            val sizeInfo = "$downloadedStr / $totalStr ($percentage)"
            Text(
                text = sizeInfo,
                color = ElneViaWhite.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Speed and ETA information
        if (etaMs > 0 && speedBps > 0) {
            // Integer division drops the leftover milliseconds. For example, 90,500 ms becomes 90
            // s, which formatElapsedTime renders as "01:30". The whole row needs both the ETA and
            // the speed to be positive, so a zero speed also hides the ETA.
            val etaSeconds = etaMs / 1000
            val etaText = DateUtils.formatElapsedTime(etaSeconds)
            // The speed reuses the file-size formatter with a "/s" suffix, so 1,500,000 bytes per
            // second reads as roughly "1.5 MB/s".
            val speedText = Formatter.formatFileSize(context, speedBps) + "/s"
            
            // SpaceBetween pins the speed to the start edge and the ETA to the end edge of the
            // full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Speed: $speedText",
                    color = ElneViaWhite.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "ETA: $etaText",
                    color = ElneViaWhite.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Action buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Pause is drawn only when a handler is supplied. With weight 1f on both buttons they
            // split the row evenly; without Pause, Cancel takes the full width.
            if (onPause != null) {
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = ElneViaWhite,
                        disabledContentColor = ElneViaWhite.copy(alpha = 0.5f),
                    ),
                    border = BorderStroke(1.dp, ElneViaWhite.copy(alpha = 0.7f)),
                    onClick = onPause,
                    content = {
                        Text("Pause")
                    }
                )
            }
            // Cancel is always present, so an active download can be stopped in every
            // configuration.
            OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = onCancel,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = ElneViaRed,
                    disabledContentColor = ElneViaRed.copy(alpha = 0.5f),
                ),
                border = BorderStroke(1.dp, ElneViaRed.copy(alpha = 0.7f)),
                content = {
                    Text("Cancel")
                }
            )
        }
    }
}

/**
 * Unified download paused UI component.
 */
@Composable
fun UnifiedDownloadPausedUI(
    onResume: () -> Unit,
    onCancel: () -> Unit
) {
    // The paused view has a fixed heading and no progress details, only the actions to continue or
    // stop.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Download paused",
            color = ElneViaWhite,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The filled Resume button and the outlined Cancel button both use weight 1f, so each
            // takes half of the row after the 8dp gap.
            Button(
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ElneViaRed,
                    contentColor = ElneViaWhite,
                ),
                onClick = onResume,
                content = {
                    Text("Resume")
                }
            )
            OutlinedButton(
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = ElneViaRed,
                    disabledContentColor = ElneViaRed.copy(alpha = 0.5f),
                ),
                border = BorderStroke(1.dp, ElneViaRed.copy(alpha = 0.7f)),
                onClick = onCancel,
                content = {
                    Text("Cancel")
                }
            )
        }
    }
}

/**
 * Unified download failed UI component.
 */
@Composable
fun UnifiedDownloadFailedUI(
    errorMessage: String,
    onRetry: () -> Unit,
    onRemove: () -> Unit,
    showRemoveButton: Boolean = true,
    downloadState: DownloadState? = null
) {
    // The failed view shows a red heading with an icon, then the caller's message, optional
    // details and the actions.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // contentDescription is null because the "Download failed" text beside the icon
            // already gives its meaning.
            Icon(
                painter = painterResource(R.drawable.download_error),
                contentDescription = null,
                tint = ElneViaRed
            )
            Text(
                text = "Download failed",
                color = ElneViaRed,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The message is shown as given. An empty string still takes a slot in the column.
        Text(
            text = errorMessage,
            color = ElneViaWhite.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyMedium,
        )
        
        // Enhanced error details if available
        if (downloadState != null) {
            // This spacer adds to the column's 12dp spacing, which puts 20dp between the message
            // and the details.
            Spacer(modifier = Modifier.height(8.dp))
            DownloadErrorDetails(downloadState)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Button(
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ElneViaRed,
                    contentColor = ElneViaWhite,
                ),
                onClick = onRetry,
                content = {
                    Text("Retry")
                }
            )
            // When showRemoveButton is false, Retry is the only weighted child and fills the whole
            // row.
            if (showRemoveButton) {
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = ElneViaRed,
                        disabledContentColor = ElneViaRed.copy(alpha = 0.5f),
                    ),
                    border = BorderStroke(1.dp, ElneViaRed.copy(alpha = 0.7f)),
                    onClick = onRemove,
                    content = {
                        Text("Remove")
                    }
                )
            }
        }
    }
}

/**
 * Unified download completed UI component.
 */
@Composable
fun UnifiedDownloadCompletedUI(
    context: Context,
    fileSizeBytes: Long? = null,
    quality: String? = null,
    onDelete: () -> Unit,
    deleteButtonText: String = "Delete Downloaded File",
    downloadState: DownloadState? = null
) {
    // The completed view shows a heading, optional size and quality lines, optional metrics and a
    // full-width delete action.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Download completed successfully!",
            color = ElneViaRed,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // Null, zero and negative sizes are all skipped, so an unknown size never prints as "0 B".
        if (fileSizeBytes != null && fileSizeBytes > 0) {
            val sizeStr = Formatter.formatFileSize(context, fileSizeBytes)
            Text(
                text = "File size: $sizeStr",
                color = ElneViaWhite.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Null or empty quality hides the line. A blank value such as " " is not empty and is
        // still shown.
        if (quality != null && quality.isNotEmpty()) {
            Text(
                text = "Quality: $quality",
                color = ElneViaWhite.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        
        // Enhanced completion metrics if available
        if (downloadState != null) {
            // The same extra 8dp gap as in the failed view separates the metrics from the lines
            // above them.
            Spacer(modifier = Modifier.height(8.dp))
            DownloadCompletionMetrics(downloadState)
        }
        // The label comes from deleteButtonText, so callers can reword the action while keeping
        // the callback and styling.
        OutlinedButton(
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = ElneViaRed,
                disabledContentColor = ElneViaRed.copy(alpha = 0.5f),
            ),
            border = BorderStroke(1.dp, ElneViaRed.copy(alpha = 0.7f)),
            onClick = onDelete
        ) {
            Text(deleteButtonText)
        }
    }
}

/**
 * Unified failed download inline area.
 * Title + message and side-by-side Retry/Remove buttons of equal width.
 */
@Composable
fun UnifiedFailedInlineArea(
    errorMessage: String,
    onRetry: () -> Unit,
    onRemove: () -> Unit,
) {
    // Unlike the other views, this one adds its own 16dp padding and fills the width, so it can
    // sit directly inside a list or card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading and button labels come from string resources, so this view is
            // translated, while the other views use fixed English text.
            Text(
                text = stringResource(R.string.download_failed_heading),
                color = ElneViaRed,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = errorMessage,
                color = ElneViaWhite.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Both buttons use weight 1f, so they take all the width the spacer leaves.
            // SpaceBetween then has no free space to share out, and the 8dp spacer alone sets the
            // gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Button(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ElneViaRed,
                        contentColor = ElneViaWhite,
                    ),
                    onClick = onRetry,
                    content = {
                        Text(stringResource(R.string.download_button_retry))
                    }
                )
                // With the spacer between two children of equal weight, the two buttons stay the
                // same width whatever their label lengths.
                Spacer(modifier = Modifier.width(8.dp))
                // Only contentColor is set here. The default disabled colour never matters,
                // because this button has no enabled flag and is always enabled.
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = ElneViaRed,
                    ),
                    border = BorderStroke(1.dp, ElneViaRed.copy(alpha = 0.7f)),
                    onClick = onRemove,
                    content = {
                        Text(stringResource(R.string.download_button_remove))
                    }
                )
            }
        }
    }
}
