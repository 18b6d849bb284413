/*
 * Renders a download's metrics as label/value rows in two Compose sections, one for completion
 * statistics and one for error details. Both read fields straight from a DownloadState and skip
 * any row whose field is non-positive, zero, null or otherwise unset. They send numbers through
 * DownloadMetricsFormatter before handing the text to MetricRow, which gives every pair the same
 * two-column layout. No state is held here, so each recomposition with a new DownloadState works
 * out again which rows appear.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.DownloadMetricsFormatter

/**
 * Display download completion metrics
 */
@Composable
fun DownloadCompletionMetrics(
    downloadState: DownloadState,
    modifier: Modifier = Modifier
) {
    // Every metric row is conditional, so a state with all metrics at zero shows only the header,
    // divider and spacer.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Download Details",
            style = MaterialTheme.typography.titleSmall,
            color = ElneViaWhite,
            fontWeight = FontWeight.Bold
        )

        Divider(
            color = ElneViaWhite.copy(alpha = 0.2f),
            thickness = 1.dp
        )

        // Together with the 8dp spacedBy gaps on both sides, this spacer leaves 8 + 4 + 8 = 20dp
        // between the divider and the first row.
        Spacer(Modifier.height(4.dp))

        // Average speed
        if (downloadState.averageSpeedBytesPerSecond > 0) {
            MetricRow(
                label = "Avg Speed",
                value = DownloadMetricsFormatter.formatSpeed(downloadState.averageSpeedBytesPerSecond)
            )
        }

        // Peak speed
        if (downloadState.peakSpeedBytesPerSecond > 0) {
            MetricRow(
                label = "Peak Speed",
                value = DownloadMetricsFormatter.formatSpeed(downloadState.peakSpeedBytesPerSecond)
            )
        }

        // Total time
        if (downloadState.totalDurationMillis > 0) {
            MetricRow(
                label = "Duration",
                value = DownloadMetricsFormatter.formatDuration(downloadState.totalDurationMillis)
            )
        }

        // File size
        if (downloadState.totalBytes > 0) {
            MetricRow(
                label = "File Size",
                value = DownloadMetricsFormatter.formatBytes(downloadState.totalBytes)
            )
        }

        // Completion time
        if (downloadState.downloadCompletedTimestamp > 0) {
            MetricRow(
                label = "Completed",
                value = DownloadMetricsFormatter.formatRelativeTime(downloadState.downloadCompletedTimestamp)
            )
        }

        // Network wait time (if any)
        if (downloadState.networkWaitTimeMillis > 0) {
            // Only this row and the pause row describe time not spent downloading, and only this
            // one is tinted red to set it apart.
            MetricRow(
                label = "Network Wait",
                value = DownloadMetricsFormatter.formatDuration(downloadState.networkWaitTimeMillis),
                valueColor = ElneViaRed.copy(alpha = 0.7f)
            )
        }

        // Pause/Resume count
        if (downloadState.pauseResumeCount > 0) {
            // The pause count alone decides whether the row shows; the duration is appended only
            // when positive. With a count of 3 and 90000 paused millis the text is "3 times ("
            // plus formatDuration(90000) plus ")", and with 0 paused millis it is just "3 times".
            MetricRow(
                label = "Paused",
                value = if (downloadState.pausedDurationMillis > 0) {
                    "${downloadState.pauseResumeCount} times (${DownloadMetricsFormatter.formatDuration(downloadState.pausedDurationMillis)})"
                } else {
                    "${downloadState.pauseResumeCount} times"
                }
            )
        }
    }
}

/**
 * Display download error details
 */
@Composable
fun DownloadErrorDetails(
    downloadState: DownloadState,
    modifier: Modifier = Modifier
) {
    // The layout matches the completion section, with red in place of white for the header and
    // divider, so the two sections read as one family.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Error Details",
            style = MaterialTheme.typography.titleSmall,
            color = ElneViaRed,
            fontWeight = FontWeight.Bold
        )

        Divider(
            color = ElneViaRed.copy(alpha = 0.3f),
            thickness = 1.dp
        )

        Spacer(Modifier.height(4.dp))

        // Error message
        downloadState.errorMessage?.let { error ->
            MetricRow(
                label = "Message",
                value = error,
                valueColor = ElneViaWhite.copy(alpha = 0.9f)
            )
        }

        // Error phase
        downloadState.errorPhase?.let { phase ->
            MetricRow(
                label = "Failed During",
                value = DownloadMetricsFormatter.formatPhase(phase),
                valueColor = ElneViaRed.copy(alpha = 0.8f)
            )
        }

        // Error URL
        downloadState.errorUrl?.let { url ->
            if (url.isNotBlank() && url != "unknown") {
                // A blank URL or the literal "unknown" is hidden, so this row appears only when a
                // real server value was recorded.
                MetricRow(
                    label = "Server",
                    value = url
                )
            }
        }

        // Error code
        if (downloadState.errorCode != 0) {
            // This check is != 0 rather than > 0, so negative error codes are shown as well.
            MetricRow(
                label = "Error Code",
                value = downloadState.errorCode.toString()
            )
        }

        // Error time
        if (downloadState.errorTimestamp > 0) {
            // Failure time uses absolute formatting, while completion and last-retry times use
            // relative formatting.
            MetricRow(
                label = "Failed At",
                value = DownloadMetricsFormatter.formatAbsoluteTime(downloadState.errorTimestamp)
            )
        }

        // Progress at failure
        if (downloadState.progress > 0f) {
            // Progress is read as a fraction and truncated: 0.456 times 100 is 45.6, and toInt
            // gives "45%". Both byte counts are formatted even when totalBytes is zero, because
            // only progress gates the row.
            MetricRow(
                label = "Progress",
                value = "${(downloadState.progress * 100).toInt()}% (${DownloadMetricsFormatter.formatBytes(downloadState.downloadedBytes)} / ${DownloadMetricsFormatter.formatBytes(downloadState.totalBytes)})"
            )
        }

        // Retry count
        if (downloadState.retryCount > 0) {
            MetricRow(
                label = "Retry Attempts",
                value = downloadState.retryCount.toString(),
                valueColor = ElneViaRed.copy(alpha = 0.7f)
            )

            // This is nested under the retry count, so a last-retry timestamp is never shown
            // unless at least one retry happened.
            if (downloadState.lastRetryTimestamp > 0) {
                MetricRow(
                    label = "Last Retry",
                    value = DownloadMetricsFormatter.formatRelativeTime(downloadState.lastRetryTimestamp)
                )
            }
        }

        // Multi-URL info
        if (downloadState.totalAvailableUrlCount > 1) {
            // This row appears only when more than one source exists. The value turns red once a
            // fallback was tried: "2 of 3 attempted" is red at 60% alpha, while "1 of 3 attempted"
            // stays dim white.
            MetricRow(
                label = "Download Sources",
                value = "${downloadState.attemptedUrlCount} of ${downloadState.totalAvailableUrlCount} attempted",
                valueColor = if (downloadState.attemptedUrlCount > 1) {
                    ElneViaRed.copy(alpha = 0.6f)
                } else {
                    ElneViaWhite.copy(alpha = 0.7f)
                }
            )
        }
    }
}

/**
 * Reusable metric row component
 */
@Composable
fun MetricRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = TextPrimary
) {
    // The weights split the width 40/60 between label and value. A long value wraps inside its
    // 60%, and Top alignment keeps the label level with the value's first line.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The label colour is always TextPrimary at 60% alpha, whatever valueColor the caller
        // passes, so only the value column carries emphasis.
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = TextPrimary.copy(alpha = 0.6f),
            modifier = Modifier.weight(0.4f)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall,
            color = valueColor,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(0.6f)
        )
    }
}
