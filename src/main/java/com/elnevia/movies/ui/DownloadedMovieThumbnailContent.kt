/*
 * Draws one downloaded movie as a tile: the image fills the box, a small red close badge sits in
 * the top-end corner, and during a download a dark scrim and a progress bar are drawn over them.
 * The badge and the delete dialog share the showDeleteConfirmation flag. Tapping the badge sets
 * it, which makes the next composition show the dialog, and dismissing the dialog clears it. The
 * dialog's confirm button gets the screen's downloaded content manager, the movie, the
 * onMovieRemoved callback and the flag, while the cancel button gets only the flag.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Renders a thumbnail image for a downloaded movie using [RendererUtility].
 *
 * @param movie The downloaded movie metadata.
 */
internal class DownloadedMovieThumbnailContent(
    private val movie: DownloadedMovie,
    private val isDownloading: Boolean,
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val progressState: State<DownloadProgress>,
    private val screen: DownloadedMoviesScreen,
    private val onMovieRemoved: (Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Render the image to fill the space available to the composable
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn first, so every later child of this Box is stacked on top of the image.
            RendererUtility.renderMovieImage(
                movie.movie.movieImage,
                movie.movie.movieName,
                Modifier.fillMaxSize()
            )
            // Show delete icon at the top-end corner. Tap to show confirmation dialog.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable { showDeleteConfirmation.value = true }
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Delete",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center),
                    tint = Color.White
                )
            }
            // Show download progress overlay for movies still downloading
            if (isDownloading) {
                // This Box comes after the badge, so the half-black scrim covers the image and the
                // badge alike while isDownloading is true.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                )
                // The progress state is read during composition, so a new value in progressState
                // recomposes this part and updates the bar.
                val progress = progressState.value
                // Turns the download state into a fraction for the bar. For example, InProgress
                // with 250 of 1000 bytes gives 0.25, Completed gives 1, and any other state gives
                // 0.
                val progressValue = when (progress) {
                    is DownloadProgress.InProgress -> {
                        // A total of zero or less gives 0 instead of a float division by zero,
                        // which would give NaN or infinity.
                        if (progress.totalBytes > 0) {
                            // Converting to Float first keeps the fraction; plain Long division
                            // would give 0 for every partial download.
                            progress.bytesDownloaded.toFloat() / progress.totalBytes
                        } else 0f
                    }
                    DownloadProgress.Completed -> 1f
                    else -> 0f
                }
                // Full width and aligned to the bottom of the outer Box, drawn above the scrim.
                LinearProgressIndicator(
                    progress = { progressValue },
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    color = ElneViaRed,
                    trackColor = ElneViaGray
                )
            }
            // Reading the flag here makes the dialog appear or disappear whenever the badge, a
            // dialog button or a dismiss changes it.
            if (showDeleteConfirmation.value) {
                // A dismiss request, such as a back press or a tap outside the dialog, clears the
                // flag the same way the cancel button does.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirmation.value = false },
                    confirmButton = {
                        DeleteDownloadButton(screen.downloadedContentManager, movie, onMovieRemoved, showDeleteConfirmation).Content()
                    },
                    dismissButton = {
                        CancelButton(showDeleteConfirmation)()
                    },
                    title = { Text(text = "Delete movie") },
                    text = { Text(text = "Do you want to delete this movie?") },
                    containerColor = PopupBackgroundColor,
                    textContentColor = PopupTextColor
                )
            }
        }
    }
}
