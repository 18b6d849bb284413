/*
 * Handles a tap on a series. It stores the series in the shared selection state, then launches a
 * coroutine in scope to expand the bottom sheet, because SheetState.show() suspends.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectSeriesAction(private val scope: CoroutineScope, private val selectedSeriesState: MutableState<Series?>, private val sheetState: SheetState) : (Series) -> Unit {

    override fun invoke(series: Series) {
        // The selection is written synchronously before the show animation starts, so sheet
        // content that reads it already sees the new series.
        selectedSeriesState.value = series
        scope.launch { sheetState.show() }
    }
}
