/*
 * Stores the chosen filter in the shared applied-filter state, where null clears any filter, and
 * then hides the filter dialog in the same call.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

class FilterApplyHandler(private val appliedFilterState: MutableState<ActiveSeriesFilter?>, private val showFilterDialogState: MutableState<Boolean>) : (ActiveSeriesFilter?) -> Unit {

    override fun invoke(filter: ActiveSeriesFilter?) {
        appliedFilterState.value = filter
        showFilterDialogState.value = false
    }
}
