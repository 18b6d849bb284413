/*
 * Draws a download's progress as a vertical timeline of seven fixed phases, with extra banners for
 * waiting for network, failure and cancellation, and turns numeric error codes into display text.
 * DownloadPhaseTimelineComponent reduces the current DownloadProgress to one phase class, finds
 * that class's position in its phase list, and gives every row a PhaseStatus by comparing the
 * row's index with that position. PhaseTimelineItem then draws a single row purely from the
 * PhaseInfo, status and last-row flag it is handed. Neither composable holds state, so every
 * recomposition rebuilds the timeline from progressState alone. mapDownloadErrorCodeToMessage is a
 * pure lookup that the composables here do not call.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * Takes the latest progress state and lays out the title, an optional network banner, one row per
 * phase, and an optional failure or cancellation banner, in that order.
 */
@Composable
fun DownloadPhaseTimelineComponent(
    progressState: DownloadProgress
) {
    // List order is the timeline order, indices 0 to 6, and index comparisons below depend on it;
    // each entry pairs display text with the state class that makes the row current.
    val phases = listOf(
        PhaseInfo("Requesting", "Contacting server", DownloadProgress.Requesting::class),
        PhaseInfo("Queued", "Waiting in queue", DownloadProgress.Queued::class),
        PhaseInfo("Connecting", "Establishing connection", DownloadProgress.Connecting::class),
        PhaseInfo("Connected", "Server connected", DownloadProgress.Connected::class),
        PhaseInfo("Downloading", "Active download", DownloadProgress.InProgress::class),
        PhaseInfo("Processing", "Finalizing file", DownloadProgress.Processing::class),
        PhaseInfo("Completed", "Download complete", DownloadProgress.Completed::class)
    )

    // Some states have no row of their own, so they borrow one: WaitingForNetwork lights the
    // Queued row (index 1) and Paused keeps the Downloading row (index 4) current. Failed and
    // Cancelled map to null, which matches no phase.
    val currentPhaseClass = when {
        progressState is DownloadProgress.WaitingForNetwork -> DownloadProgress.Queued::class
        progressState is DownloadProgress.Paused -> DownloadProgress.InProgress::class
        progressState is DownloadProgress.Failed -> null
        progressState is DownloadProgress.Cancelled -> null
        else -> progressState::class
    }

    // indexOfFirst returns -1 when nothing matches, which happens for Failed, Cancelled and any
    // state class not in the list. Example: Paused gives 4, so rows 0 to 3 are COMPLETED, row 4 is
    // CURRENT and rows 5 and 6 are PENDING. With -1, no row index is less than or equal to it, so
    // no row is completed or current.
    val currentPhaseIndex = phases.indexOfFirst { it.phaseClass == currentPhaseClass }

    // Check if we're in a waiting for network state
    val isWaitingForNetwork = progressState is DownloadProgress.WaitingForNetwork

    // spacedBy puts 8dp between every direct child, spacers included, so each Spacer below adds to
    // that gap rather than replacing it.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Download Progress",
            style = MaterialTheme.typography.titleMedium,
            color = ElneViaWhite,
            fontWeight = FontWeight.SemiBold
        )
        
        // With the column spacing on both sides, this leaves 8 + 4 + 8 = 20dp between the title
        // and the next element.
        Spacer(modifier = Modifier.height(4.dp))
        
        // Show waiting for network state at the top
        if (isWaitingForNetwork) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        ElneViaRed.copy(alpha = 0.1f),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = ElneViaRed,
                    strokeWidth = 2.dp
                )
                
                Spacer(modifier = Modifier.width(12.dp))
                
                Text(
                    text = "Waiting for network connection...",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaWhite.copy(alpha = 0.9f)
                )
            }
            
            // Only present with the banner, giving 24dp between the banner and the first timeline
            // row once the column spacing is added.
            Spacer(modifier = Modifier.height(8.dp))
        }

        // Because Failed always yields a currentPhaseIndex of -1, the first branch matches every
        // row and all seven become SKIPPED. Cancelled also yields -1 but skips that branch, so all
        // its rows end up PENDING.
        phases.forEachIndexed { index, phaseInfo ->
            val phaseStatus = when {
                // If download failed, mark all remaining phases as skipped
                progressState is DownloadProgress.Failed && index > currentPhaseIndex -> PhaseStatus.SKIPPED
                // If current phase is in progress, mark previous as completed
                index < currentPhaseIndex -> PhaseStatus.COMPLETED
                // Matching compares the runtime class of progressState, so any state instance of a
                // listed class makes that row current, or done for Completed, whatever its fields hold.
                index == currentPhaseIndex -> if (progressState is DownloadProgress.Completed) PhaseStatus.COMPLETED else PhaseStatus.CURRENT
                else -> PhaseStatus.PENDING
            }
            
            // Marking only index 6 as last keeps the final row from drawing a connector line and
            // bottom padding.
            PhaseTimelineItem(
                phaseInfo = phaseInfo,
                phaseStatus = phaseStatus,
                isLast = index == phases.size - 1
            )
        }
        
        // Show error state if download failed
        if (progressState is DownloadProgress.Failed) {
            // The earlier `is` check smart-casts progressState to Failed here, which is what lets
            // the message field be read below.
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        ElneViaRed.copy(alpha = 0.2f),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    painterResource(R.drawable.download_error),
                    contentDescription = null,
                    tint = ElneViaRed,
                    modifier = Modifier.size(20.dp)
                )
                
                Spacer(modifier = Modifier.width(12.dp))
                
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Download Failed",
                        style = MaterialTheme.typography.bodyMedium,
                        color = ElneViaRed,
                        fontWeight = FontWeight.SemiBold
                    )
                    
                    // message is nullable, so the secondary line is left out entirely rather than
                    // given a null string.
                    if (progressState.message != null) {
                        Text(
                            text = progressState.message,
                            style = MaterialTheme.typography.bodySmall,
                            color = ElneViaWhite.copy(alpha = 0.8f)
                        )
                    }
                }
            }
        }
        
        // Show cancellation state if download was cancelled
        if (progressState is DownloadProgress.Cancelled) {
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        ElneViaGray.copy(alpha = 0.4f),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                
                Icon(
                    painterResource(R.drawable.download_cancel),
                    contentDescription = null,
                    tint = ElneViaWhite,
                    modifier = Modifier.size(20.dp)
                )
                
                Spacer(modifier = Modifier.width(12.dp))
                
                Text(
                    text = "Download cancelled by user",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaWhite.copy(alpha = 0.9f),
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Draws one row: a 32dp-wide column holding a 24dp status circle and, unless last, a connector
 * under it, beside a text column that takes the remaining width.
 */
@Composable
fun PhaseTimelineItem(
    phaseInfo: PhaseInfo,
    phaseStatus: PhaseStatus,
    isLast: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        
        // Status Icon Column
        Column(
            modifier = Modifier.width(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .background(
                        when (phaseStatus) {
                            // Completed and current rows share the same red fill; only the content
                            // inside the circle tells them apart.
                            PhaseStatus.COMPLETED -> ElneViaRed
                            PhaseStatus.CURRENT -> ElneViaRed
                            // Skipped rows are drawn slightly fainter than pending ones, 0.2
                            // against 0.3 alpha.
                            PhaseStatus.PENDING -> ElneViaGray.copy(alpha = 0.3f)
                            PhaseStatus.SKIPPED -> ElneViaGray.copy(alpha = 0.2f)
                        },
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A finished row shows the done icon and the current row shows a spinner, both
                // 14dp inside the 24dp circle; pending and skipped circles stay empty.
                when (phaseStatus) {
                    PhaseStatus.COMPLETED -> Icon(
                        painterResource(R.drawable.download_done),
                        contentDescription = null,
                        tint = ElneViaWhite,
                        modifier = Modifier.size(14.dp)
                    )
                    PhaseStatus.CURRENT -> CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = ElneViaWhite,
                        strokeWidth = 2.dp
                    )
                    else -> { /* No icon for pending or skipped */ }
                }
            }
            
            if (!isLast) {
                // The connector takes its colour from this row's own status, so the segment
                // leaving a completed row is half-transparent red and every other segment is faint
                // gray.
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .height(32.dp)
                        .background(
                            when (phaseStatus) {
                                PhaseStatus.COMPLETED -> ElneViaRed.copy(alpha = 0.5f)
                                else -> ElneViaGray.copy(alpha = 0.2f)
                            }
                        )
                )
            }
        }
        
        // Text Content Column
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, bottom = if (!isLast) 8.dp else 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The phase name is full white when done, red when current and half-transparent
            // otherwise, so a skipped row reads the same as a pending one apart from its circle.
            Text(
                text = phaseInfo.name,
                style = MaterialTheme.typography.bodyMedium,
                color = when (phaseStatus) {
                    PhaseStatus.COMPLETED -> ElneViaWhite
                    PhaseStatus.CURRENT -> ElneViaRed
                    else -> ElneViaWhite.copy(alpha = 0.5f)
                },
                fontWeight = if (phaseStatus == PhaseStatus.CURRENT) FontWeight.SemiBold else FontWeight.Normal
            )
            
            // Descriptions keep one colour in every status, so only the name and circle show
            // progress.
            Text(
                text = phaseInfo.description,
                style = MaterialTheme.typography.bodySmall,
                color = ElneViaWhite.copy(alpha = 0.6f)
            )
        }
    }
}

// Helper function to map error codes to user-friendly messages
fun mapDownloadErrorCodeToMessage(errorCode: Int?): String {
    // when checks its branches top to bottom, so the exact codes win over the ranges further down.
    // Example: 404 returns the not-found text, while 418 falls through to the 400..499 branch and
    // reads "Download request failed (Error 418)".
    return when (errorCode) {
        // HTTP error codes
        400 -> "Invalid download request"
        401 -> "Authentication required"
        403 -> "Access denied to download file"
        404 -> "File not found on server"
        408 -> "Connection timed out - Please try again"
        410 -> "File no longer available"
        429 -> "Too many download requests - Please wait and try again"
        500 -> "Server error - Please try again later"
        502 -> "Bad gateway - Server temporarily unavailable"
        503 -> "Service temporarily unavailable - Please try again later"
        504 -> "Gateway timeout - Please try again"
        // Network error codes
        -1 -> "Connection failed - Please check your internet connection"
        1001 -> "Network connection lost during download"
        1002 -> "Connection timed out - Please check your internet"
        1003 -> "Unable to resolve server address"
        1004 -> "Download cancelled"
        1005 -> "File already exists"
        1006 -> "Insufficient storage space"
        1007 -> "Download interrupted - Please try again"
        // Generic handling
        null -> "Unknown download error occurred"
        in 400..499 -> "Download request failed (Error $errorCode)"
        in 500..599 -> "Server error (Error $errorCode) - Please try again later"
        else -> "Download failed (Error code: $errorCode)"
    }
}
