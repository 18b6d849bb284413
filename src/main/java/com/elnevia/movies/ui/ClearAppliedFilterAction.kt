/*
 * Callback that removes the applied series filter by setting its shared state to null.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

class ClearAppliedFilterAction(private val appliedFilterState: MutableState<ActiveSeriesFilter?>) : () -> Unit {

    override fun invoke() {
        appliedFilterState.value = null
    }
}
