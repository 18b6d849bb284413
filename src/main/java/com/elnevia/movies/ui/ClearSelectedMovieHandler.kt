/*
 * Acts as a zero-argument callback that resets the shared selected-movie state to null, so nothing
 * is selected afterwards.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie

/** Clears the currently selected movie. */
internal class ClearSelectedMovieHandler(
    private val selectedMovie: MutableState<Movie?>,
) : () -> Unit {
    override fun invoke() {
        selectedMovie.value = null
    }
}
