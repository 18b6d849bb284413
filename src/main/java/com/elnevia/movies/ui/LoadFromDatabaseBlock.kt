package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.DashboardManager.DashboardMovieContent

fun MoviesListScreen.loadFromDatabaseBlock(
    moviesToAdd: List<DashboardMovieContent>,
    continueWatching: DashboardMovieContent?,
    currentCategoryIds: List<Int>
) {
    // Clear and refill all three together so the dedupe keys match what moviesList holds; a
    // database load replaces everything paged in before.
    moviesList.clear()
    loadedCategoryIds.clear()
    loadedCompositeKeys.clear()

    // A sub-category stored twice keeps its first row, as SeriesListScreen's first page does (a
    // repeated row repeats its LazyColumn key, which Compose rejects).
    val uniqueRows = moviesToAdd.filter { loadedCompositeKeys.add(it.compositeKey) }
    moviesList.addAll(uniqueRows)
    loadedCategoryIds.addAll(uniqueRows.map { it.categoryId })
    continueWatchingItem.value = continueWatching

    Log.d(
        "ElneVia.MoviesListScreen.DBLoad",
        "Loaded ${moviesList.size} subcategories from DB for categories: $currentCategoryIds"
    )

    if (isInitialLoad.value) {
        isInitialLoad.value = false
    }
}
