/*
 * Shows the user's movie downloads as a Compose tab. It collects the whole download-state map from
 * DownloadStateManager and keeps only movie entries in a listed set of statuses. For each entry it
 * loads the Movie through MovieManager, using a cache, and then shows a spinner, an empty state or
 * a three-column grid. Each grid tile follows two sources at once: the live progress flow from
 * DownloadService, keyed by download ID, and the stored per-movie state flow, keyed by movie ID.
 * The tile combines both to pick its overlay, progress bar and status label. Deleting a tile goes
 * through a confirmation dialog whose buttons share the tile's visibility state and the callback
 * that prunes the tab's list.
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
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.components.EmptyStates
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Movies downloads tab showing downloaded movies
 */
@Composable
fun MoviesDownloadsTab(
    activity: ActivityBase,
    downloadStateManager: DownloadStateManager,
    downloadedContentManager: DownloadedContentManager
) {
    // Remembered so one MovieManager, built from the activity, is reused across recompositions
    // instead of being rebuilt each time.
    val movieManager = remember { MovieManager(activity) }

    // State for downloaded movies
    val downloadedMovies = remember { mutableStateOf<List<DownloadedMovie>>(emptyList()) }
    // Keyed by movieID and never cleared here, so a movie is fetched at most once while this tab
    // stays composed. Only successful lookups are stored, so an ID that resolves to null is looked
    // up again on every emission.
    val movieCache = remember { mutableStateMapOf<Int, Movie>() }

    // Loading state - controls when to show the download interface vs. empty state
    var isLoading by remember { mutableStateOf(true) }

    // Collect movie download states
    LaunchedEffect(Unit) {
        // A download whose stored status is CANCELLED, REQUESTING, CONNECTING, CONNECTED,
        // PROCESSING or WAITING_NETWORK is not listed, even though the tile below can render those
        // statuses.
        val statuses = listOf("COMPLETED", "QUEUED", "DOWNLOADING", "PAUSED", "FAILED")
        // Keyed on Unit, so this collector starts once and runs as long as the tab is composed.
        // Each emission rebuilds the list from scratch rather than patching it.
        downloadStateManager.downloadStatesFlow
            .collect { downloadStates ->
                // Get movie details for each download state
                val result = mutableListOf<DownloadedMovie>()

                // Only movie downloads are listed; episode downloads belong to the series tab.
                for ((_, state) in downloadStates) {
                    // The status check runs before the content-type check, so an unlisted status
                    // is skipped even for movies.
                    if (state.downloadStatus !in statuses) continue
                    // The if-expression uses continue as its else branch, so any contentType other
                    // than "movie" skips the entry without touching the cache or MovieManager.
                    val movieID = if (state.contentType == "movie") state.movieID else continue

                    // Example: two states for movie 42 in one emission fetch once; the second
                    // state reads the cached value.
                    val movie = if (movieCache.containsKey(movieID)) {
                        movieCache[movieID]
                    } else {
                        // On a null result nothing is cached, and the entry is dropped by the null
                        // check below.
                        val fetchedMovie = movieManager.fromID(movieID)
                        if (fetchedMovie != null) {
                            movieCache[movieID] = fetchedMovie
                            fetchedMovie
                        } else null
                    }

                    // States whose movie cannot be resolved are dropped without any message, so
                    // they never reach the grid.
                    if (movie != null) {
                        result.add(DownloadedMovie(movie, state))
                    }
                }

                // This assignment replaces the whole list. Any entries pruned by onMovieRemoved
                // come back if the next emission still contains their state.
                downloadedMovies.value = result

                // Mark loading as complete after initial data load
                isLoading = false
            }
    }

    // isLoading only turns false inside the collector. Until the flow emits once, the spinner
    // stays, even if the eventual list is empty.
    if (isLoading) {
        // Show loading indicator during initial load
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.Center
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
                    text = "Loading your movies...",
                    color = TextPrimary.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    } else if (downloadedMovies.value.isEmpty()) {
        // Show empty state if no movies downloaded (after loading completes)
        EmptyStates.NoMoviesDownloaded(
            onBrowseMoviesClick = {
                val movieScreenIntent = Intent(activity, MoviesListScreen::class.java)
                movieScreenIntent.putExtra("categories", intArrayOf(2, 3))
                movieScreenIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(movieScreenIntent)
            }
        )
    } else {
        // Show downloaded movies grid - ensure unique keys by deduplicating based on downloadID
        val uniqueDownloadedMovies = downloadedMovies.value.distinctBy { it.downloadState.downloadID }

        // Three fixed columns are used, so tile width depends on screen width, and each tile's
        // height follows its 2:3 ratio up to the 180dp cap.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(4.dp)
        ) {
            // Lazy grids need unique keys, and a duplicate key is an error, which is why the list
            // is deduplicated by downloadID first; distinctBy keeps the first occurrence. The
            // removal callback filters by movieID, not downloadID, so deleting one tile drops
            // every entry for that movie from local state.
            items(uniqueDownloadedMovies, key = { it.downloadState.downloadID }) { downloadedMovie ->
                RenderDownloadedMovieThumbnail(
                    activity = activity,
                    downloadedMovie = downloadedMovie,
                    downloadStateManager = downloadStateManager,
                    downloadedContentManager = downloadedContentManager,
                    onMovieRemoved = { deletedMovieId ->
                        // Remove the deleted movie from the local state to prevent duplicate display
                        downloadedMovies.value = downloadedMovies.value.filter { it.movie.movieID != deletedMovieId }
                    }
                )
            }
        }
    }
}

/**
 * Render a downloaded movie thumbnail with progress information
 */
@Composable
internal fun RenderDownloadedMovieThumbnail(
    activity: ActivityBase,
    downloadedMovie: DownloadedMovie,
    downloadStateManager: DownloadStateManager,
    downloadedContentManager: DownloadedContentManager,
    onMovieRemoved: (Int) -> Unit
) {
    // State to control delete confirmation dialog
    val showDeleteConfirmationState = remember { mutableStateOf(false) }
    // The MutableState object is kept separately so the same instance can be passed to the dialog
    // buttons. This composable reads and writes it through the delegated var.
    var showDeleteConfirmation by showDeleteConfirmationState

    // This is the composition's Context; the progress flow and the details Intent use it, while
    // the activity is used to start screens.
    val context = LocalContext.current

    // Initial progress derived from the stored status, recomputed when the download changes
    val downloadID = downloadedMovie.downloadState.downloadID
    // This value is only the first state shown before the live flow emits. It is remembered per
    // downloadID, so a later change to the stored status of the same download does not recompute
    // it.
    val initialProgress = remember(downloadID) {
        // Stored strings map one-to-one to progress states. DOWNLOADING seeds InProgress with the
        // stored byte counts, and any unrecognised string falls back to Paused.
        when(downloadedMovie.downloadState.downloadStatus) {
            "QUEUED" -> DownloadProgress.Queued()
            "DOWNLOADING" -> DownloadProgress.InProgress(
                downloadedMovie.downloadState.downloadedBytes,
                downloadedMovie.downloadState.totalBytes,
                0L,
                0L
            )
            "PAUSED" -> DownloadProgress.Paused
            "COMPLETED" -> DownloadProgress.Completed
            "FAILED" -> DownloadProgress.Failed(-1)
            "CANCELLED" -> DownloadProgress.Cancelled
            "REQUESTING" -> DownloadProgress.Requesting
            "CONNECTING" -> DownloadProgress.Connecting
            "CONNECTED" -> DownloadProgress.Connected
            "PROCESSING" -> DownloadProgress.Processing
            "WAITING_NETWORK" -> DownloadProgress.WaitingForNetwork
            else -> DownloadProgress.Paused
        }
    }

    // Setup a real-time collector for this download's progress
    val progressFlow = remember(downloadID) {
        // The flow is fetched once per downloadID, converted to Int for the service call. The
        // collection below uses collectAsStateWithLifecycle, so it pauses while the lifecycle is
        // below STARTED.
        DownloadService.getDownloadProgressFlow(context, downloadedMovie.downloadState.downloadID.toInt())
    }

    // Collect progress flow as state
    val currentProgress by progressFlow.collectAsStateWithLifecycle(initialValue = initialProgress)

    // Get current download state directly from download state manager
    val currentDownloadState by downloadStateManager.getMovieDownloadStateFlow(downloadedMovie.movie.movieID).collectAsStateWithLifecycle()

    // Determine whether the progress overlay should be shown, from the stored status or the live progress
    val shouldShowOverlay = currentDownloadState?.downloadStatus in listOf(
        "DOWNLOADING",
        "PAUSED",
        "QUEUED",
        "REQUESTING",
        "CONNECTING",
        "CONNECTED",
        "PROCESSING",
        "WAITING_NETWORK"
    ) || currentProgress is DownloadProgress.Requesting || currentProgress is DownloadProgress.Queued || currentProgress is DownloadProgress.WaitingForNetwork || currentProgress is DownloadProgress.Connecting || currentProgress is DownloadProgress.Connected || currentProgress is DownloadProgress.Processing ||
            (currentProgress is DownloadProgress.InProgress && ((currentProgress as DownloadProgress.InProgress).totalBytes > 0 || (currentProgress as DownloadProgress.InProgress).bytesDownloaded > 0)) ||
            (currentProgress is DownloadProgress.Paused)

    // Check if download is complete - either from current download state or progress
    val isCompleted = currentDownloadState?.downloadStatus == "COMPLETED" ||
            currentProgress is DownloadProgress.Completed

    // Tapping the card opens MovieDetailsScreen with the movie's ID under "movie.id". The 2:3
    // aspect ratio combined with the 180dp cap bounds the tile size.
    Card(
        modifier = Modifier
            .padding(4.dp)
            .aspectRatio(2f / 3f) // Default portrait ratio
            .heightIn(max = 180.dp),
        onClick = {
            // Navigate to movie details
            val movieScreenIntent = Intent(context, MovieDetailsScreen::class.java)
            movieScreenIntent.putExtra("movie.id", downloadedMovie.movie.movieID)
            activity.startActivity(movieScreenIntent)
        },
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
            pressedElevation = 8.dp
        )
    ) {
        // Movie thumbnail with overlays
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The poster fills the card and is drawn first, so the badge, delete button and
            // overlays stack on top of it in source order.
            RendererUtility.renderMovieImage(
                imageUrl = downloadedMovie.movie.movieImage,
                contentDescriptionText = downloadedMovie.movie.movieName,
                modifier = Modifier.fillMaxSize()
            )

            // Show failure overlay if status indicates failure
            if (currentDownloadState?.downloadStatus == "FAILED") {
                // This "Failed" badge depends only on the stored status. A live Failed progress
                // with a different or missing stored status does not show it.
                Box(
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(ElneViaRed.copy(alpha = 0.85f)),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Text(
                        text = "Failed",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // Delete button at top-right
            Box(
                modifier = Modifier
                    .align(androidx.compose.ui.Alignment.TopEnd)
                    .size(24.dp)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable {
                        // Show confirmation dialog instead of immediate deletion
                        showDeleteConfirmation = true
                    }
            ) {
                // Tapping only sets the dialog flag; nothing is deleted until the dialog's confirm
                // button acts.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Delete",
                    modifier = Modifier
                        .size(16.dp)
                        .align(androidx.compose.ui.Alignment.Center),
                    tint = Color.White
                )
            }

            // Show the progress overlay while the download is active or not yet complete
            if (shouldShowOverlay || !isCompleted) {
                // Progress value for the indicator
                val progressValue = when(currentProgress) {
                    is DownloadProgress.InProgress -> {
                        // An explicit cast is needed because a property delegated with "by" cannot
                        // be smart-cast, even inside the is-branch.
                        val inProgress = currentProgress as DownloadProgress.InProgress
                        // Guarding totalBytes > 0 avoids a float division by zero. An unknown
                        // total therefore reports 0f and hides the bar.
                        if (inProgress.totalBytes > 0) {
                            // Example: 250,000 of 1,000,000 bytes gives 0.25, a quarter-filled
                            // bar.
                            inProgress.bytesDownloaded.toFloat() / inProgress.totalBytes.toFloat()
                        } else 0f
                    }
                    is DownloadProgress.Processing -> currentDownloadState?.progress ?: 0.95f
                    is DownloadProgress.Paused -> currentDownloadState?.progress ?: 0f
                    // Completed and Cancelled are objects matched by equality, while the others
                    // are type checks. Processing with no stored state shows 0.95.
                    DownloadProgress.Completed -> 1f
                    is DownloadProgress.Failed -> currentDownloadState?.progress ?: 0f
                    // Failed and Cancelled reuse the stored fraction, so the bar freezes where the
                    // download stopped.
                    DownloadProgress.Cancelled -> currentDownloadState?.progress ?: 0f
                    is DownloadProgress.Queued,
                    is DownloadProgress.WaitingForNetwork,
                    is DownloadProgress.Requesting, // Start at 0 for these active states
                    is DownloadProgress.Connected,
                    is DownloadProgress.Connecting -> 0f
                }
                // Prepare status text for display
                val statusText = when {
                    // Prefer the stored download status
                    currentDownloadState?.downloadStatus == "DOWNLOADING" -> "Downloading"
                    // Stored status always wins over live progress. Example: stored PAUSED while
                    // the live flow still reports InProgress shows "Paused". The stored state
                    // comes from a flow keyed by movieID, not by this tile's downloadID.
                    currentDownloadState?.downloadStatus == "PAUSED" -> "Paused"
                    currentDownloadState?.downloadStatus == "QUEUED" -> "Queued"
                    currentDownloadState?.downloadStatus == "FAILED" -> "Failed"
                    currentDownloadState?.downloadStatus == "CANCELLED" -> "Cancelled"
                    currentDownloadState?.downloadStatus == "REQUESTING" -> "Requesting"
                    currentDownloadState?.downloadStatus == "CONNECTING" -> "Connecting"
                    currentDownloadState?.downloadStatus == "CONNECTED" -> "Connected"
                    currentDownloadState?.downloadStatus == "PROCESSING" -> "Processing"
                    currentDownloadState?.downloadStatus == "WAITING_NETWORK" -> "Waiting"
                    // Fall back to the live progress if the stored status is not recognised
                    currentProgress is DownloadProgress.Requesting -> "Requesting"
                    currentProgress is DownloadProgress.Queued -> "Queued"
                    currentProgress is DownloadProgress.WaitingForNetwork -> "Waiting"
                    currentProgress is DownloadProgress.Connecting -> "Connecting"
                    currentProgress is DownloadProgress.Connected -> "Connected"
                    currentProgress is DownloadProgress.Processing -> "Processing"
                    currentProgress is DownloadProgress.InProgress -> "Downloading"
                    currentProgress is DownloadProgress.Paused -> "Paused"
                    // Live Completed and Failed have no branch of their own. With no stored match,
                    // they fall through to "Pending"; for example, a null stored state with live
                    // Failed reads "Pending".
                    currentProgress is DownloadProgress.Cancelled -> "Cancelled"
                    // Default if neither source has a relevant status
                    else -> "Pending"
                }

                // The overlay is drawn whenever the download is not complete. When it is complete,
                // the overlay still appears if shouldShowOverlay is true, for example when the
                // stored status is COMPLETED but live progress reports Paused. This layer dims the
                // poster under the bottom status bar.
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)))
                Box(
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            ElneViaBlack.copy(alpha = 0.8f),
                            RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)
                        )
                        .padding(6.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Only a stored FAILED status turns the label red; the text itself may
                        // come from either source.
                        Text(
                            text = statusText,
                            // Highlight failed downloads in red
                            color = if (currentDownloadState?.downloadStatus == "FAILED") ElneViaRed else ElneViaWhite,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // Display progress bar if progressValue > 0
                        if (progressValue > 0f) {
                            // The bar is hidden at 0f, so queued, connecting and unknown-size
                            // downloads show only their status text.
                            LinearProgressIndicator(
                                progress = { progressValue },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(4.dp),
                                color = ElneViaRed,
                                trackColor = ElneViaWhite.copy(alpha = 0.3f)
                            )
                        }
                    }
                }
            }

            // Delete confirmation dialog
            if (showDeleteConfirmation) {
                // Dismissing outside the dialog closes it without deleting anything. Both buttons
                // receive the same MutableState that controls this dialog's visibility, and the
                // confirm button also gets onMovieRemoved so the tab can prune its list.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirmation = false },
                    title = { Text(text = "Delete movie") },
                    text = { Text(text = "Do you want to delete this movie?") },
                    confirmButton = {
                        DeleteDownloadButton(downloadedContentManager, downloadedMovie, onMovieRemoved, showDeleteConfirmationState).Content()
                    },
                    dismissButton = {
                        CancelButton(showDeleteConfirmationState)()
                    },
                    containerColor = PopupBackgroundColor,
                    textContentColor = PopupTextColor
                )
            }
        }
    }
}
