/*
 * Click handler that hides the delete confirmation by setting the shared flag to false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class CancelDeleteConfirmationAction(private val showDeleteConfirmation: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
