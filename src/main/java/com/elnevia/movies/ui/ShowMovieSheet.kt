/*
 * Loads the full movie by id, stores it for the sheet, then opens the bottom sheet; a null result
 * leaves the sheet closed.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie

suspend fun MoviesListScreen.showMovieSheet(
    movieId: Int,
    bottomSheetState: SheetState,
    selectedMovieForSheet: MutableState<Movie?>
) {
    fetchFullMovie(movieId)?.let { fetchedMovie ->
        selectedMovieForSheet.value = fetchedMovie
        bottomSheetState.show()
    }
}
