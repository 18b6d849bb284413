/*
 * Function object that sets the shared delete-confirmation flag to false, hiding the dialog that
 * ShowDeleteConfirmAction opens.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

// Closes the delete confirmation dialog.
internal class HideDeleteConfirmAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
