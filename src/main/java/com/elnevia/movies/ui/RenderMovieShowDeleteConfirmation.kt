/*
 * Callback that sets the shared MutableState flag to true; composables reading it recompose.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class RenderMovieShowDeleteConfirmation(
    private val showDeleteConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = true
    }
}
