/*
 * Hides the dialog when invoked by setting the shared show-dialog state to false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class GenreAndTagListDismiss(
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDialog.value = false
    }
}
