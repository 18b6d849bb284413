/*
 * Handles a movie pick by recording it in shared state and opening the bottom sheet through the
 * given coroutine scope.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class SubCategoryMoviesScreenRenderContentSelectMovie(
    private val scope: CoroutineScope,
    private val selectedMovieState: MutableState<Movie?>,
    private val sheetState: SheetState,
) : Function1<Movie, Unit> {
    override fun invoke(movie: Movie) {
        // The movie is stored before show() is launched, since show() suspends and must run in the
        // scope; the selection is set before the sheet opens.
        selectedMovieState.value = movie
        // Opens the details sheet for the chosen movie.
        scope.launch { sheetState.show() }
    }
}
