package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

/**
 * Creates the select sort option action callback
 */
fun selectSortOptionAction(
    selectedSortOption: MutableState<GenreMoviesScreen.SortOption>
): (GenreMoviesScreen.SortOption) -> Unit {
    // Only stages the choice. Sorting changes once applySortAction copies it.
    return { option -> selectedSortOption.value = option }
}
