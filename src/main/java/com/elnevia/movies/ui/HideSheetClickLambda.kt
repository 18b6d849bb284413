/*
 * Closes the series bottom sheet. It first clears the selected series. It then starts the sheet's
 * hide animation on the UI scope, because hide suspends and a plain click handler cannot call it.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetClickLambda(
    private val uiScope: CoroutineScope,
    private val selectedSeriesForSheet: MutableState<Series?>,
    private val bottomSheetState: SheetState
) : () -> Unit {

    override fun invoke() {
        selectedSeriesForSheet.value = null
        uiScope.launch { bottomSheetState.hide() }

    }
}
