/*
 * Renders a themed Compose button that only dismisses a delete confirmation by clearing a state
 * flag shared with its caller; it never touches any download.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor
class CancelDeleteButton(
    private val showDeleteConfirmation: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Button(
            onClick = {
                showDeleteConfirmation.value = false
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            )
        ) {
            Text("Cancel")
        }
    }
}
