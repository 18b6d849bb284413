/*
 * Records the newly chosen sort order in shared state; the movies flow reads it for each paging
 * source it builds.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder

internal class SubCategoryMoviesScreenRenderContentSortOrderSelected(
    private val appliedSortOrderState: MutableState<SortOrder>,
) : Function1<SortOrder, Unit> {
    override fun invoke(newOrder: SortOrder) {
        appliedSortOrderState.value = newOrder
    }
}
