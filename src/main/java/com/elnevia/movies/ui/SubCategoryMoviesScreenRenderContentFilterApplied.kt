/*
 * Stores the chosen filter, where null means none, and hides the filter dialog in the same call.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class SubCategoryMoviesScreenRenderContentFilterApplied(
    private val appliedFilterState: MutableState<ActiveFilter?>,
    private val showFilterDialogState: MutableState<Boolean>,
) : Function1<ActiveFilter?, Unit> {
    override fun invoke(filter: ActiveFilter?) {
        appliedFilterState.value = filter
        showFilterDialogState.value = false
    }
}
