/*
 * Renders a themed Button that closes the delete confirmation dialog by setting the shared flag to
 * false. It leaves the entry untouched, unlike ConfirmDeleteButton, which shares its popup
 * colours.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor

// Cancel button of the delete dialog: only closes the dialog.
internal class CancelDeleteButton(
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is wrapped in remember with no keys, so the same lambda instance is
        // reused across recompositions at this call site.
        Button(
            onClick = remember {
                {
                    // Writing this MutableState recomposes whatever reads the flag, which hides
                    // the dialog.
                    showDeleteConfirmation.value = false
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            ),
            content = content
        )
    }
}
