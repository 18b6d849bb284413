/*
 * Renders a themed Button for the delete dialog. On click it asks the screen to remove the
 * record's entry from the watch-later list, then clears the shared flag so the dialog closes. It
 * uses the same popup colours as CancelDeleteButton.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor

// Confirm button of the delete dialog: removes the entry and closes the dialog.
internal class ConfirmDeleteButton(
    private val screen: WatchLaterVideosScreen,
    private val record: WatchLaterEntryManager.WatchLaterMovieContent,
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Removal runs before the flag is cleared. The lambda is rebuilt on each composition and
        // captures this instance's screen and record.
        Button(
            onClick = {
                screen.removeFromWatchLater(record.entry)
                showDeleteConfirmation.value = false
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            ),
            content = content
        )
    }
}
