/*
 * Callback that hides the filter dialog by setting its shared visibility state to false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

class CloseFilterDialogAction(private val showFilterDialogState: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        showFilterDialogState.value = false
    }
}
