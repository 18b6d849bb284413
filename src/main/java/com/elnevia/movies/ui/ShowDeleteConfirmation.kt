/*
 * Shows the delete confirmation by setting the shared flag to true when invoked.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

private class ShowDeleteConfirmation(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = true
    }
}
