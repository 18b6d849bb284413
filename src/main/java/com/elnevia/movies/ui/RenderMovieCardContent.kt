/*
 * Draws the image area of a movie card: the poster fills the box, and a small round red close
 * button sits in the top-right corner. The class serves watch-later entries. Its button sets the
 * caller-owned MutableState flag, and while the flag is true it shows a confirmation dialog whose
 * Remove button asks the screen to drop the entry. The ColumnScope extension serves watched-movie
 * records. It adds a progress strip for unfinished movies with a known duration, and its button
 * only sets the flag through a remembered handler.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.util.RendererUtility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.remember
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.Poppins

/**
 * Holds one watch-later entry, the shared dialog flag and the screen that performs removal, so the
 * card can be drawn by calling the instance.
 */
internal class RenderMovieCardContent(
    private val record : WatchLaterEntryManager.WatchLaterMovieContent,
    private val showDeleteConfirmation : MutableState<Boolean>,
    private val screen : WatchLaterVideosScreen
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        // Children of a Box are stacked in order, so the close button and dialog drawn after the
        // image appear above it.
        Box(modifier = Modifier.fillMaxSize()) {
            RendererUtility.renderMovieImage(
                record.movie.movieImage,
                record.movie.movieName,
                Modifier.fillMaxSize()
            )
            // The size is set before the padding, so the red circle is 20dp inside a 24dp corner
            // slot. The clip comes before the background so the translucent fill is round.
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
                    tint = Color.White,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                )
            }
            // The dialog is present only while the flag is true. Back, an outside tap or Cancel
            // clear the flag, which removes the dialog on the next recomposition.
            if (showDeleteConfirmation.value) {
                // On confirm, the entry is removed through the screen first, and then the flag is
                // cleared, both within one click.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirmation.value = false },
                    title = {
                        Text("Remove from Watch Later?")
                    },
                    text = {
                        Text("This movie will be removed from your Watch Later list.")
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            screen.removeFromWatchLater(record.entry)
                            showDeleteConfirmation.value = false
                        }) {
                            Text("Remove", fontFamily = Poppins)
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDeleteConfirmation.value = false }) {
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
 * Card content for WatchedVideosListScreen.renderMovie().
 * Renders the movie thumbnail image, progress bar, and delete button.
 */
@Composable
fun ColumnScope.RenderMovieCardContent(
    record: WatchRecord.WatchedMovieRecord,
    showDeleteConfirmation: MutableState<Boolean>,
) {
    // Everything is drawn in one full-size Box, so the progress strip and close button can be
    // aligned against the poster's edges.
    run {
        Box(modifier = Modifier.fillMaxSize()) {
            RendererUtility.renderMovieImage(
                imageUrl = record.movie.movieImage,
                contentDescriptionText = record.movie.movieName,
                modifier = Modifier.fillMaxSize()
            )
            // Progress comes from the record's saved watch position and the content's total
            // duration.
            val watchRecord = record.watchRecord
            val total = watchRecord.totalContentDuration
            val position = watchRecord.watchPosition
            // A zero or negative total would make the division meaningless, and completed movies
            // get no strip at all.
            if (total > 0 && !watchRecord.completed) {
                // For example, position 30 with total 120 gives 0.25, so the red fill covers a
                // quarter of the card width.
                val progress = position.toFloat() / total.toFloat()
                // This is a faint grey 4dp track along the bottom edge, and the red fill below is
                // drawn inside it from the left.
                Box(
                    modifier = Modifier.fillMaxWidth().height(4.dp)
                        .background(Color.LightGray.copy(alpha = 0.3f))
                        .align(Alignment.BottomCenter)
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(progress).height(4.dp)
                            .background(ElneViaRed)
                    )
                }
            }
            // The click handler is wrapped in remember with no key, so it keeps the state object
            // from the first composition. This variant draws no dialog itself.
            Box(
                modifier = Modifier.align(Alignment.TopEnd).size(24.dp).padding(2.dp)
                    .clip(CircleShape).background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable(onClick = remember { RenderMovieShowDeleteConfirmation(showDeleteConfirmation) })
            ) {
                Icon(
                    imageVector = Icons.Filled.Close, contentDescription = "Delete",
                    modifier = Modifier.size(16.dp).align(Alignment.Center),
                    tint = ElneViaWhite
                )
            }
        }
    }
}
