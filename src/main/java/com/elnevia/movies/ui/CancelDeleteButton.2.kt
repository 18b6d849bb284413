/*
 * Renders the cancel button of the delete confirmation popup. Pressing it runs a remembered action
 * that sets the shared confirmation flag to false, which hides the popup.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor
internal class CancelDeleteButton(private val showDeleteConfirmation: MutableState<Boolean>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one action across recompositions, so Button gets a stable onClick. With
        // no keys, it holds the flag passed at first composition.
        val onClick =
            remember { CancelDeleteConfirmationAction(showDeleteConfirmation = showDeleteConfirmation) }
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupBackgroundColor,
                contentColor = PopupButtonTextColor
            ),
            content = cancelLabel
        )
    }
}
