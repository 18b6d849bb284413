/*
 * Acts as a movie callback that first stores the chosen movie in shared state, then opens the
 * bottom sheet.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Stores the selected movie and opens the sheet. */
internal class MovieSelectedHandler(
    private val coroutineScope: CoroutineScope,
    private val selectedMovie: MutableState<Movie?>,
    private val sheetState: SheetState,
) : (Movie) -> Unit {
    override fun invoke(movie: Movie) {
        selectedMovie.value = movie
        // SheetState.show() is a suspending function, so it is launched in the supplied scope; the
        // selection is already stored when the sheet starts opening.
        coroutineScope.launch { sheetState.show() }
    }
}
