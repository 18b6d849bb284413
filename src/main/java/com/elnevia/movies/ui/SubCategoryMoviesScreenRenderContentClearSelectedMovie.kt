/*
 * Clears the selected movie by writing null to the state that the select-movie action fills.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie

internal class SubCategoryMoviesScreenRenderContentClearSelectedMovie(
    private val selectedMovieState: MutableState<Movie?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedMovieState.value = null
    }
}
