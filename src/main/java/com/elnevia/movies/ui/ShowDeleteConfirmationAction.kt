/*
 * Click handler that opens the delete confirmation by setting the shared flag to true.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmationAction(private val showDeleteConfirmation: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = true
    }
}
