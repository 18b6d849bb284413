/*
 * Replaces the list with a database snapshot and rebuilds the key sets that paging uses to skip
 * duplicates.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.DashboardManager.DashboardMovieContent

fun MoviesListScreen.loadFromDatabaseBlock(
    moviesToAdd: List<DashboardMovieContent>,
    continueWatching: DashboardMovieContent?,
    currentCategoryIds: List<Int>
) {
    // Stale composite keys left here would make later pages filter out matching items.
    moviesList.clear()
    loadedCategoryIds.clear()
    loadedCompositeKeys.clear()

    moviesList.addAll(moviesToAdd)
    loadedCategoryIds.addAll(moviesToAdd.map { it.categoryId })
    loadedCompositeKeys.addAll(moviesToAdd.map { it.compositeKey })
    continueWatchingItem.value = continueWatching

    Log.d(
        "ElneVia.MoviesListScreen.DBLoad",
        "Loaded ${moviesList.size} subcategories from DB for categories: $currentCategoryIds"
    )

    // Ends the initial-load state.
    if (isInitialLoad.value) {
        isInitialLoad.value = false
    }
}
