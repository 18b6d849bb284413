/*
 * Callable that sets the shared Compose state flag to false, which recomposes anything reading it.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

class HideDeleteConfirmation(private val showDeleteConfirmation: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
