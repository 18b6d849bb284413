/*
 * Binds one movie to a long-press handler so the handler can run as a no-argument callback.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

internal class MovieLongPressAction(
    private val onLongPress: (Movie) -> Unit,
    private val movie: Movie,
) : () -> Unit {
    override fun invoke() {
        onLongPress(movie)
    }
}
