package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.Movie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
* Event handler for when a movie is selected.
* It sets the selectedMovie value and then shows the sheet.
* */
class MovieSelectHandler(
    private val scope: CoroutineScope,
    private val selectedMovie: MutableState<Movie?>,
    private val sheetState: SheetState
): (Movie) -> Unit {

    override fun invoke(selected: Movie) {
        selectedMovie.value = selected
        // The movie is set before the sheet opens, so the sheet shows the selected movie. The
        // launch is needed because show suspends.
        scope.launch {
            sheetState.show()
        }
    }

}
