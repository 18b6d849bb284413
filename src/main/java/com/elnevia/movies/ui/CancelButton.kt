/*
 * Draws a popup-styled "Cancel" button that hides the delete confirmation by way of a click
 * handler built from the shared visibility flag.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor
internal class CancelButton(
    private val showDeleteConfirmation: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Without keys, remember builds this handler once per call site and reuses it on
        // recomposition; it is passed straight to onClick, so it must be callable with no
        // arguments.
        val hideDeleteConfirmation = remember { HideDeleteConfirmation(showDeleteConfirmation) }
        Button(
            onClick = hideDeleteConfirmation,
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            )
        ) {
            Text(text = "Cancel")
        }
    }
}
