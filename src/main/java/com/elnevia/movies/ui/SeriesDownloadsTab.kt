/*
 * Shows the user's series downloads as a three-column grid of cards that updates live from
 * download state changes. SeriesDownloadsTab collects the download state flow, groups episode
 * downloads by series ID, looks up and caches series it has not loaded yet, and summarizes each
 * group with buildSeriesSummary. Each card opens the series details screen when tapped. Its delete
 * button asks for confirmation, then removes the series' episode downloads through
 * removeAllDownloadsForSeries and drops the card through a callback. A spinner shows until the
 * flow first emits, then either an empty state or the grid.
 */
package com.elnevia.movies.ui

import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.ui.components.EmptyStates
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Rebuilds the whole series list on every flow emission, so the grid always reflects the latest
 * download states rather than applying incremental changes.
 */
@Composable
fun SeriesDownloadsTab(
    activity: ActivityBase,
    downloadStateManager: DownloadStateManager,
    downloadedContentManager: DownloadedContentManager
) {
    // Remembered so one manager instance serves every emission instead of being recreated on each
    // recomposition.
    val seriesManager = remember { SeriesManager(activity) }
    // Replaced wholesale on each emission and also by onSeriesRemoved, so a local removal lasts
    // only until the next emission recomputes the list from the flow.
    var downloadedSeries by remember { mutableStateOf<List<DownloadedSeries>>(emptyList()) }
    // Kept across emissions, so each series is fetched through fromID only until it is found; IDs
    // for which fromID returns null are retried on every later emission.
    val seriesCache = remember { mutableStateMapOf<Int, Series>() }
    // Starts true and is set false only inside the collector, so the spinner shows until the first
    // emission is processed.
    var isLoading by remember { mutableStateOf(true) }

    // Collect download state changes in real-time
    LaunchedEffect(Unit) {
        // Lacks CANCELLED, so a series whose downloads are all cancelled gets no card here, even
        // though removeAllDownloadsForSeries also handles that status.
        val allowedStatuses = listOf("COMPLETED", "QUEUED", "DOWNLOADING", "PAUSED", "FAILED")
        // Keyed on Unit, so the collector starts once and runs while the tab stays in composition;
        // collect does not return while the flow keeps emitting.
        downloadStateManager.downloadStatesFlow.collect { downloadStates ->
            val seriesToDownloads = downloadStates.values
                .filter { it.downloadStatus in allowedStatuses }
                .groupBy { it.seriesID }

            // Downloads grouped under a null series ID are dropped here and never shown.
            val seriesIdsWithDownloads = seriesToDownloads.keys.filterNotNull()

            // Load any missing series
            val missingIds = seriesIdsWithDownloads.filter { !seriesCache.containsKey(it) }
            // Lookups run one after another inside the collector, so the list is not recomputed
            // until every missing ID has been tried.
            missingIds.forEach { seriesId ->
                seriesManager.fromID(seriesId)?.let { series ->
                    seriesCache[seriesId] = series
                }
            }

            // Update downloaded series and sort by last downloaded time (newest first)
            downloadedSeries = seriesIdsWithDownloads.mapNotNull { seriesId ->
                val series = seriesCache[seriesId]
                // Series still absent from the cache are skipped by mapNotNull, so their downloads
                // stay hidden until a later emission finds them.
                if (series != null) {
                    // The ID came from this map's keys, so the empty fallback is never reached in
                    // practice.
                    val seriesDownloads = seriesToDownloads[seriesId] ?: emptyList()
                    // For example, two COMPLETED and one PAUSED download give completedCount 2 and
                    // downloadingCount 1 on that series' card.
                    val summary = buildSeriesSummary(seriesDownloads)
                    DownloadedSeries(series, seriesDownloads, summary)
                } else null
            }.sortedByDescending { downloadedSeries ->
                // Find the most recent download time among all episodes for this series
                downloadedSeries.downloadStates
                    .mapNotNull { it.downloadCompletedTimestamp }
                    .maxOrNull() ?: 0L
            }

            // This is set only after the first emission. Until then the spinner shows instead of
            // the empty state. Downloads not completed yet count as 0L, so they sort last.
            isLoading = false
        }
    }

    when {
        // Checked before emptiness so an empty initial list never flashes the empty state before
        // data arrives.
        isLoading -> {
            // Loading state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = ElneViaRed,
                        strokeWidth = 3.dp
                    )
                    Text(
                        "Loading your series...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = TextPrimary.copy(alpha = 0.8f)
                    )
                }
            }
        }

        // Reached after the first emission when no series passed the filters or lookups, or when
        // the user has removed every card.
        downloadedSeries.isEmpty() -> {
            EmptyStates.NoSeriesDownloaded(
                onBrowseSeriesClick = {
                    activity.startActivity(Intent(activity, SeriesListScreen::class.java).apply {
                        // With both flags, an existing SeriesListScreen in the back stack has the
                        // activities above it cleared and receives the intent itself rather than a
                        // new instance being stacked.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    })
                }
            )
        }

        else -> {
            // ✅ Grid View - Series Folders
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keys are series IDs, which are unique because they come from groupBy keys;
                // stable keys keep each card's remembered dialog state attached to its series when
                // the sort order changes.
                items(
                    downloadedSeries,
                    key = { it.series.seriesID }
                ) { downloads ->
                    SeriesDownloadCard(
                        activity = activity,
                        series = downloads,
                        downloadedContentManager = downloadedContentManager,
                        downloadStateManager = downloadStateManager,
                        onSeriesRemoved = { seriesId ->
                            // Remove from UI state for real-time update
                            downloadedSeries = downloadedSeries.filterNot { it.series.seriesID == seriesId }
                        }
                    )
                }
            }
        }
    }
}
/**
 * Draws one series folder: the poster image with a failed-count badge, a delete button, a bottom
 * bar of status counts, and a confirmation dialog for deleting every download of the series.
 */
@Composable
internal fun SeriesDownloadCard(
    activity: ActivityBase,
    series: DownloadedSeries,
    downloadStateManager: DownloadStateManager,
    downloadedContentManager: DownloadedContentManager,
    onSeriesRemoved: (Int) -> Unit
) {
    // The wrapped Series supplies the image and name; summary supplies every count drawn on the
    // card.
    val currentSeries = series.series
    val summary = series.summary

    // Remembered per card; because grid items are keyed by series ID, an open dialog stays with
    // the same series even if cards reorder.
    var showDeleteConfirmation by remember { mutableStateOf(false) }

    // Used only to build the details intent; the activity parameter starts it.
    val context = androidx.compose.ui.platform.LocalContext.current
    Card(
        onClick = {
            val intent = Intent(context, SeriesDetailsScreen::class.java).apply {
                // Passes the series ID and a tab name as string-keyed extras, so these keys must
                // match what the details screen reads.
                putExtra("series.id", series.series.seriesID)
                putExtra("default_tab", "WATCHED")
            }
            activity.startActivity(intent)
        },
        modifier = Modifier
            .aspectRatio(2f / 3f)
            .heightIn(max = 180.dp),
        colors = CardDefaults.cardColors(
            containerColor = ElneViaBlack.copy(alpha = 0.6f)
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
            pressedElevation = 8.dp
        )
    ) {
        // Children of a Box stack in order, so the image is drawn first and the badge, button and
        // info bar appear on top of it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Series Image
            RendererUtility.renderSeriesImage(
                imageUrl = currentSeries.seriesImage,
                contentDescriptionText = currentSeries.seriesName,
                modifier = Modifier.fillMaxSize()
            )

            // Failed badge (top-left)
            if (summary.failedCount > 0) {
                // Shown only when at least one episode failed; the same count also appears as text
                // in the bottom bar.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(CircleShape)
                        .background(ElneViaRed),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = summary.failedCount.toString(),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // Delete Series button (top-right) - Slightly transparent
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable { showDeleteConfirmation = true },
                contentAlignment = Alignment.TopStart
            ) {
                // Centered inside a 24 dp circle whose 2 dp padding leaves room for the 16 dp
                // icon.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Delete all downloads",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center),
                    tint = androidx.compose.ui.graphics.Color.White
                )
            }

            // Bottom info bar
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        ElneViaBlack.copy(alpha = 0.8f),
                        RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
                    )
                    .padding(6.dp)
            ) {
                // Every status a listed series can have maps to one of these three counts, so at
                // least one line always shows.
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (summary.completedCount > 0) {
                        // Singular for one, plural otherwise: completedCount 1 gives "1 episode"
                        // and 3 gives "3 episodes".
                        Text(
                            text = if (summary.completedCount == 1) "1 episode" else "${summary.completedCount} episodes",
                            color = ElneViaWhite,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    // This count includes QUEUED and PAUSED as well as DOWNLOADING, following
                    // buildSeriesSummary's active set.
                    if (summary.downloadingCount > 0) {
                        Text(
                            text = if (summary.downloadingCount == 1) "1 downloading" else "${summary.downloadingCount} downloading",
                            color = ElneViaRed,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    // The red failed line mirrors the top-left badge, so a failure is visible both
                    // over the image and in the bar.
                    if (summary.failedCount > 0) {
                        Text(
                            text = if (summary.failedCount == 1) "1 failed" else "${summary.failedCount} failed",
                            color = ElneViaRed,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }

            if (showDeleteConfirmation) {
                // The count in the message is totalEpisodesWithDownloads, which covers completed
                // and active downloads but not failed ones.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirmation = false },
                    title = { Text("Delete All Downloads?") },
                    text = {
                        Text("This will delete all ${series.summary.totalEpisodesWithDownloads} episodes from ${series.series.seriesName}.")
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                removeAllDownloadsForSeries(series.series.seriesID, downloadStateManager, downloadedContentManager)
                                onSeriesRemoved(series.series.seriesID)
                                showDeleteConfirmation = false
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = ElneViaRed)
                        ) {
                            // Confirming removes the downloads, then calls onSeriesRemoved so the
                            // card disappears at once without waiting for the next emission, then
                            // closes the dialog.
                            Text("Delete")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDeleteConfirmation = false }) {
                            // Cancel only closes the dialog; nothing is removed.
                            Text("Cancel")
                        }
                    },
                    containerColor = PopupBackgroundColor,
                    textContentColor = PopupTextColor
                )
            }
        }
    }
}

/**
 * Runs synchronously on the caller's thread, which is the click handler here. It makes one
 * removeDownloadForEpisode call per matching episode download and nothing happens when the series
 * has none.
 */
internal fun removeAllDownloadsForSeries(
    seriesId: Int,
    downloadStateManager: DownloadStateManager,
    downloadedContentManager: DownloadedContentManager
) {
    // Includes CANCELLED, so cancelled episodes of the series are removed too even though they
    // never contribute to a card.
    val allowedStatuses = setOf("COMPLETED", "QUEUED", "DOWNLOADING", "PAUSED", "FAILED", "CANCELLED")
    val downloads = downloadStateManager.getAllDownloadStatesForSeries(seriesId)
        .filter { it.downloadStatus in allowedStatuses }
    // Each state's episode ID is passed on, so two states for the same episode would cause two
    // removal calls.
    downloads.forEach { downloadState ->
        downloadedContentManager.removeDownloadForEpisode(downloadState.episodeID)
    }
}

/**
 * Worked example: COMPLETED, COMPLETED, DOWNLOADING at progress 0.5 and FAILED give completed 2,
 * downloading 1, failed 1, total 3 and overallProgress (1 + 1 + 0.5) / 3, about 0.833.
 */
internal fun buildSeriesSummary(downloads: List<DownloadState>): DownloadStateManager.SeriesDownloadSummary {
    // These three statuses count as in progress; CANCELLED and any other status fall into no
    // count.
    val activeStatuses = setOf("QUEUED", "DOWNLOADING", "PAUSED")
    val completed = downloads.count { it.downloadStatus == "COMPLETED" }
    val downloading = downloads.count { it.downloadStatus in activeStatuses }
    val failed = downloads.count { it.downloadStatus == "FAILED" }
    val relevant = downloads.filter { it.downloadStatus == "COMPLETED" || it.downloadStatus in activeStatuses }
    val total = relevant.size
    // Completed downloads count as 1.0 and active ones use their own progress value; failed
    // downloads are left out of the average entirely.
    val averageProgress = if (relevant.isNotEmpty()) {
        relevant
            .map { if (it.downloadStatus == "COMPLETED") 1.0 else it.progress.toDouble() }
            .average()
            .toFloat()
    } else {
        // Returning 0 avoids averaging an empty list, which gives NaN in Kotlin.
        0f
    }
    // Failed downloads are counted in failedCount but excluded from totalEpisodesWithDownloads.
    return DownloadStateManager.SeriesDownloadSummary(
        completedCount = completed,
        downloadingCount = downloading,
        failedCount = failed,
        totalEpisodesWithDownloads = total,
        overallProgress = averageProgress
    )
}
