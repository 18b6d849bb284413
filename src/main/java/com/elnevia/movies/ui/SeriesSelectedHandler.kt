/*
 * One-argument callback that stores the chosen series in shared state and then opens the sheet.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda

internal class SeriesSelectedHandler(
    private val coroutineScope: CoroutineScope,
    private val selectedSeriesDelegate: MutableState<Series?>,
    private val sheetState: SheetState
) : Lambda<Unit>(1), (Series) -> Unit {
    override fun invoke(series: Series) {
        selectedSeriesDelegate.value = series
        // show() suspends, so it runs in a coroutine launched on the supplied scope; the series is
        // already stored when that coroutine starts.
        coroutineScope.launch { sheetState.show() }
    }
}
