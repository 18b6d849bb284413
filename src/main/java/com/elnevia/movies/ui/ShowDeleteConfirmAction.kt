/*
 * Function object that sets the shared delete-confirmation flag to true, opening the dialog that
 * HideDeleteConfirmAction closes.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

// Opens the delete confirmation dialog.
internal class ShowDeleteConfirmAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = true
    }
}
