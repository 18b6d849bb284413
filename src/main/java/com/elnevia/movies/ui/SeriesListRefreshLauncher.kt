/*
 * Reloads from the database in the screen scope, then clears the refreshing flag.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.launch

internal class SeriesListRefreshLauncher(private val screen: SeriesListScreen) {
    operator fun invoke() {
        screen.scope.launch {
            screen.loadFromDatabase()
            screen.isRefreshing.value = false
        }
    }
}
