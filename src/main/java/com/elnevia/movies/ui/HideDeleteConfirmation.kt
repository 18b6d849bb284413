/*
 * Hides the delete confirmation by setting the shared showDeleteConfirmation flag to false when
 * invoked.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirmation(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
