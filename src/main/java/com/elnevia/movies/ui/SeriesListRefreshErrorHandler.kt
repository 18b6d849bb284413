/*
 * Reports a refresh failure to the screen, then clears the refreshing flag.
 */
package com.elnevia.movies.ui

internal class SeriesListRefreshErrorHandler(
    private val screen: SeriesListScreen
) {
    operator fun invoke(error: Throwable) {
        screen.onError(error)
        screen.isRefreshing.value = false
    }
}
