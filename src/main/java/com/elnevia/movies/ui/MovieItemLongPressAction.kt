package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

// Passes the pressed movie to the long-press callback.
class MovieItemLongPressAction(
    private val onLongPress: (Movie) -> Unit,
    private val movie: Movie,
) : () -> Unit {

    /**
     * Each item binds its own movie, so the shared callback knows which was pressed.
     */
    override fun invoke() {
        onLongPress(movie)
    }
}
