/*
 * Callback object that passes one fixed movie to a long-press handler.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

internal class MovieItemLongPress(private val onLongPress: (Movie) -> Unit, private val movie: Movie): () -> Unit {
    override fun invoke() {
        onLongPress(movie)
    }
}
