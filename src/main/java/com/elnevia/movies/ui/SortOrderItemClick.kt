/*
 * Click handler for one sort-order menu item: it reports the chosen order first, then closes the
 * menu by clearing the shared expanded flag.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder

internal class SortOrderItemClick(
    private val onSortOrderSelected: (SortOrder) -> Unit,
    private val order: SortOrder,
    private val sortOrderExpanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        onSortOrderSelected(order)
        sortOrderExpanded.value = false
    }
}
