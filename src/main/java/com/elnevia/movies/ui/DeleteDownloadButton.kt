/*
 * Renders a themed Compose button that confirms deleting one downloaded movie. On click it asks
 * the manager to remove that movie's download, reports the movie ID to the caller, then clears the
 * shared confirmation flag.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor

internal class DeleteDownloadButton(
    private val downloadedContentManager: DownloadedContentManager,
    private val downloadedMovie: DownloadedMovie,
    private val onMovieRemoved: (Int) -> Unit,
    private val showDeleteConfirmation: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Button(
            onClick = {
                downloadedContentManager.removeDownloadForMovie(downloadedMovie.movie.movieID)
                onMovieRemoved(downloadedMovie.movie.movieID)
                showDeleteConfirmation.value = false
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            )
        ) {
            Text("Delete")
        }
    }
}
