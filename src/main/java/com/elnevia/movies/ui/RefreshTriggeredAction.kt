/*
 * Handles a refresh by reloading from the database in the screen's scope, then clearing the
 * refreshing flag.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.launch

internal class RefreshTriggeredAction(private val screen: MoviesListScreen) : Function0<Unit> {
    override fun invoke() {
        screen.scope.launch {
            screen.loadFromDatabase()
            screen.isRefreshing.value = false
        }
    }
}
