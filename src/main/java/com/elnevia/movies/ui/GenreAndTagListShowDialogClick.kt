/*
 * Raises the shared dialog flag on click and never lowers it.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

class GenreAndTagListShowDialogClick(
    private val showDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDialogState.value = true
    }
}
