package com.elnevia.movies.ui

internal class RefreshErrorHandler(private val screen: MoviesListScreen) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        // initializeApp calls back on an IO thread; the toast needs the main one.
        screen.runOnUiThread {
            screen.onError(error)
            // The refresh flag is cleared on failure too, so the indicator stops.
            screen.isRefreshing.value = false
            screen.isInitialLoad.value = false
        }
    }
}
