/*
 * Callback for a new sort option choice. It passes the shared sort-option state and the chosen
 * option to setAppliedSortOption.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.SortOption

class SortOptionChangeHandler(private val appliedSortOptionState: MutableState<SortOption>) : (SortOption) -> Unit {

    override fun invoke(newOption: SortOption) {
        setAppliedSortOption(appliedSortOptionState, newOption)
    }
}
