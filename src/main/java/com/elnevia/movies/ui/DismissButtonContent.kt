/*
 * Holds a dismiss callback and, when invoked during composition, draws a borderless text button
 * labelled "Cancel" that runs the callback when tapped.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.ElneViaWhite

// Dismiss button of the delete-episode confirmation dialog
// Referenced: SeriesDetailsScreen
internal class DismissButtonContent(
    private val onDismiss: () -> Unit
) {
    @Composable
        operator fun invoke() {
            // Only the content colour is set, so the button keeps a text button's default
            // transparent container.
            TextButton(
                onClick = onDismiss,
                colors =
                    ButtonDefaults.textButtonColors(
                        contentColor = ElneViaWhite
                    )
            ) { Text("Cancel") }
        }
}
