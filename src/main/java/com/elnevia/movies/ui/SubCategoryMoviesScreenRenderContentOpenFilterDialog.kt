/*
 * Sets the shared filter-dialog flag to true; the close and apply actions set it false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class SubCategoryMoviesScreenRenderContentOpenFilterDialog(
    private val showFilterDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showFilterDialogState.value = true
    }
}
