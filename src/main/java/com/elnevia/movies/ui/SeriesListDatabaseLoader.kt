/*
 * Replaces the screen's series list and both key sets with a given batch, then clears the
 * continue-watching item and ends the initial-load state.
 */
package com.elnevia.movies.ui

import android.util.Log
import com.elnevia.movies.managers.DashboardManager

internal class SeriesListDatabaseLoader(
    private val screen: SeriesListScreen,
    private val seriesToAdd: List<DashboardManager.DashboardSeriesContent>
) {

    operator fun invoke() {
        // Clearing first keeps the list and key sets in step with exactly this batch.
        screen.seriesList.clear()
        screen.loadedCategoryIds.clear()
        screen.loadedCompositeKeys.clear()

        screen.seriesList.addAll(seriesToAdd)
        screen.loadedCategoryIds.addAll(seriesToAdd.map { it.categoryId })
        screen.loadedCompositeKeys.addAll(seriesToAdd.map { it.compositeKey })

        screen.continueWatchingItem.value = null
        Log.d(screen.TAG("DBLoad"), "Loaded ${screen.seriesList.size} series subcategories from DB")
        if (screen.isInitialLoad.value) screen.isInitialLoad.value = false
    }
}
