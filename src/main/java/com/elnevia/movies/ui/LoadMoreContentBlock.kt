/*
 * Appends a fetched page to the list, skipping items whose composite key is already loaded.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.DashboardManager.DashboardMovieContent

fun MoviesListScreen.loadMoreContentBlock(newPageOfContent: List<DashboardMovieContent>): Int {
    // For example, if keys A and B are loaded and the page holds B and C, only C is added.
    val uniqueNewItems = newPageOfContent.filter { !loadedCompositeKeys.contains(it.compositeKey) }

    moviesList.addAll(uniqueNewItems)
    loadedCategoryIds.addAll(uniqueNewItems.map { it.categoryId })
    loadedCompositeKeys.addAll(uniqueNewItems.map { it.compositeKey })

    return Log.d(
        "ElneVia.MoviesListScreen.loadMoreContent",
        "Added ${uniqueNewItems.size} new unique items to the list."
    )
}
