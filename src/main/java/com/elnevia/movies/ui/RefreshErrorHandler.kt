package com.elnevia.movies.ui

internal class RefreshErrorHandler(private val screen: MoviesListScreen) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        screen.onError(error)
        // The refresh flag is cleared on failure too, so the indicator stops.
        screen.isRefreshing.value = false
    }
}
