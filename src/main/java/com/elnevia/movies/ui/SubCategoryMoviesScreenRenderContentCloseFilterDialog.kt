/*
 * Sets the shared filter-dialog flag to false; the open action sets it back to true.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class SubCategoryMoviesScreenRenderContentCloseFilterDialog(
    private val showFilterDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showFilterDialogState.value = false
    }
}
