/*
 * Wraps a click callback in an object whose composable invoke draws a filled button labelled "Yes,
 * delete" that runs the callback when tapped.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

// Confirm button of the delete-episode confirmation dialog
// Referenced: SeriesDetailsScreen
internal class ConfirmButtonContent(
    private val onConfirm: () -> Unit
) {
    @Composable
    operator fun invoke() {

        // A red container with white text sets this action apart from the plain text-style Cancel
        // button.
        Button(
            onClick = onConfirm,
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = ElneViaRed,
                    contentColor = ElneViaWhite
                )
        ) { Text("Yes, delete") }
    }
}
