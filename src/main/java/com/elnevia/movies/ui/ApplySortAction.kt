/*
 * Builds a callback that copies the pending sort option and order into the applied states, so
 * changes to the selection take effect only when the callback runs.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

/**
 * Creates the apply sort action callback
 */
fun applySortAction(
    selectedSortOption: MutableState<GenreMoviesScreen.SortOption>,
    appliedSortOption: MutableState<GenreMoviesScreen.SortOption>,
    selectedSortOrder: MutableState<GenreMoviesScreen.SortOrder>,
    appliedSortOrder: MutableState<GenreMoviesScreen.SortOrder>
): () -> Unit {
    return {
        appliedSortOption.value = selectedSortOption.value
        appliedSortOrder.value = selectedSortOrder.value
    }
}
