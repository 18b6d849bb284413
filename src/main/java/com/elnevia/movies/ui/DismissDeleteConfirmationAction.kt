/*
 * Dismiss handler for the delete confirmation. Like the cancel action, it sets the shared flag to
 * false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmationAction(private val showDeleteConfirmation: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
