/*
 * Closes the movie bottom sheet as a no-argument callback.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetAction(
    private val uiScope: CoroutineScope,
    private val selectedMovieForSheet: MutableState<Movie?>,
    private val bottomSheetState: SheetState
) : () -> Unit {
    override fun invoke() {
        // The selection becomes null at once, while the sheet may still be hiding.
        selectedMovieForSheet.value = null
        // hide() suspends during the animation, so it has to run in a coroutine.
        uiScope.launch {
            bottomSheetState.hide()
        }
    }
}
