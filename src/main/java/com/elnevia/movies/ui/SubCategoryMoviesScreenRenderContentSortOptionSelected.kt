/*
 * Records the newly chosen sort option in shared state, which the movies flow reads when it builds
 * its next paging source.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.SortOption

internal class SubCategoryMoviesScreenRenderContentSortOptionSelected(
    private val appliedSortOptionState: MutableState<SortOption>,
) : Function1<SortOption, Unit> {
    override fun invoke(newOption: SortOption) {
        appliedSortOptionState.value = newOption
    }
}
