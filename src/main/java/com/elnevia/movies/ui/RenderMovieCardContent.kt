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

/**
 * Draws one Watch Later card: the movie image, a delete button over its top-right corner, and a
 * confirmation dialog shown while showDeleteConfirmation is true.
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
        Box(modifier = Modifier.fillMaxSize()) {
            RendererUtility.renderMovieImage(
                record.movie.movieImage,
                record.movie.movieName,
                Modifier.fillMaxSize()
            )
            // Declared after the image so it draws on top of it. Padding comes before clip, so the
            // red circle is 20dp inside the 24dp box, and clicks land only on that circle.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable { showDeleteConfirmation.value = true }
            ) {
                // A 16dp icon centred in the 20dp circle leaves a 2dp margin around it.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Delete",
                    tint = Color.White,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                )
            }
            // The flag is owned by the caller. The delete button sets it; dismissing, Cancel and
            // Remove all clear it.
            if (showDeleteConfirmation.value) {
                // Remove deletes the entry by movie name first, then closes the dialog.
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
                            screen.getWatchLaterManager().removeFromWatchLater(record.movie.movieName, "", "")
                            showDeleteConfirmation.value = false
                        }) {
                            Text("Remove", fontFamily = screen.getMontserratFont())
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
