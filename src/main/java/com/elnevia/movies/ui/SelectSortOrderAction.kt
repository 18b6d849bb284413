package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

/**
 * Creates the select sort order action callback
 */
fun selectSortOrderAction(
    selectedSortOrder: MutableState<GenreMoviesScreen.SortOrder>
): (GenreMoviesScreen.SortOrder) -> Unit {
    // Only stages the order. applySortAction copies it to the applied state.
    return { order -> selectedSortOrder.value = order }
}
