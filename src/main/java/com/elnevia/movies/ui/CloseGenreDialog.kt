/*
 * Callable object that hides the genre dialog by setting its shared flag false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class CloseGenreDialog(
    private val showGenreDialog: MutableState<Boolean>
) : Function0<kotlin.Unit> {

    override fun invoke() {
        showGenreDialog.value = false
    }
}
