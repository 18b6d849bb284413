/*
 * Callback that deselects the current series by setting the shared selected-series state to null.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series

class ClearSelectedSeriesAction(private val selectedSeriesState: MutableState<Series?>) : () -> Unit {

    override fun invoke() {
        selectedSeriesState.value = null
    }
}
