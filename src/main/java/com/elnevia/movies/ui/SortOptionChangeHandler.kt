/*
 * Acts as a sort-option callback that writes each chosen option into shared state, replacing
 * whatever option was applied before.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.SortOption

/** Applies the newly selected sort option. */
internal class SortOptionChangeHandler(
    private val appliedSortOption: MutableState<SortOption>,
) : (SortOption) -> Unit {
    override fun invoke(newOption: SortOption) {
        appliedSortOption.value = newOption
    }
}
