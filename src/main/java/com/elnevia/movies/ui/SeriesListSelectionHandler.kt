/*
 * Opens the bottom sheet for a tapped series after fetching its full record in the UI scope.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeriesListSelectionHandler(
    private val uiScope: CoroutineScope,
    private val screen: SeriesListScreen,
    private val bottomSheetState: SheetState,
    private val selectedSeriesForSheet: MutableState<Series?>
) {
    operator fun invoke(seriesId: Int) {
        uiScope.launch {
            // A null result leaves the sheet closed and the previous selection unchanged.
            val fullSeries = screen.fetchFullSeries(seriesId)
            fullSeries?.let {
                // The selection is stored before the sheet opens.
                selectedSeriesForSheet.value = it
                bottomSheetState.show()
            }
        }
    }
}
