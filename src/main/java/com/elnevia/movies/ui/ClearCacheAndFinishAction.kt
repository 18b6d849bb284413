package com.elnevia.movies.ui

// Clears the search cache before finishing the activity.
class ClearCacheAndFinishAction(private val screen: SearchResultsScreenMovies) : () -> Unit {

    override fun invoke() {
        // Clearing before finish means a later search never gets pages cached by this one.
        screen.movieCache.clear()
        screen.finish()
    }
}
