/*
 * Acts as a sort-order callback that writes each chosen order into shared state, replacing
 * whatever order was applied before.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder

/** Applies the newly selected sort order. */
internal class SortOrderChangeHandler(
    private val appliedSortOrder: MutableState<SortOrder>,
) : (SortOrder) -> Unit {
    override fun invoke(newOrder: SortOrder) {
        appliedSortOrder.value = newOrder
    }
}
