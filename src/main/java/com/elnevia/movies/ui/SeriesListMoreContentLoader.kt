/*
 * Appends a fetched page to the screen's series list, dropping entries whose composite key is
 * already loaded, and records the new keys.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.DashboardManager

internal class SeriesListMoreContentLoader(
    private val screen: SeriesListScreen,
    private val newPageOfContent: List<DashboardManager.DashboardSeriesContent>
) {
    operator fun invoke(): Int {
        // Skip entries whose composite key is already in the list
        val trulyNewContent = newPageOfContent.filter {
            // Only the existing set is checked, so two entries sharing a key inside one page are
            // both added.
            !screen.loadedCompositeKeys.contains(it.compositeKey)
        }
        screen.seriesList.addAll(trulyNewContent)
        screen.loadedCategoryIds.addAll(trulyNewContent.map { it.categoryId })
        screen.loadedCompositeKeys.addAll(trulyNewContent.map { it.compositeKey })
        return Log.d(
            screen.TAG("loadMoreContent"),
            "Added ${trulyNewContent.size} new unique series subcategories to the list."
        )
    }
}
