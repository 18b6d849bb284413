/*
 * Acts as a plain () -> Unit callback that sets the shared selected-movie state to null for its
 * observers.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.Movie

/*
* Clears the currently selected movie.
* */
class ClearSelectedMovie(
    private val selectedMovie: MutableState<Movie?>,
) : () -> Unit {
    override fun invoke() {
        selectedMovie.value = null
    }
}
