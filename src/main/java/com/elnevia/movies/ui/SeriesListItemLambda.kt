/*
 * Renders one dashboard section as a lazy-list item by delegating to the screen. Long-presses on
 * its teasers go to a selection handler built from the UI scope, the sheet state and the
 * selected-series holder.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.DashboardManager
import kotlinx.coroutines.CoroutineScope

internal class SeriesListItemLambda(
    private val screen: SeriesListScreen,
    private val dashboardItem: DashboardManager.DashboardSeriesContent,
    private val uiScope: CoroutineScope,
    private val bottomSheetState: SheetState,
    private val selectedSeriesForSheet: MutableState<Series?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A new handler is built on each recomposition, and its invoke is passed as the long-press
        // callback.
        screen.renderDashboardContentItem(
            content = dashboardItem,
            onSeriesLongPress = SeriesListSelectionHandler(uiScope, screen, bottomSheetState, selectedSeriesForSheet)::invoke
        )
    }
}
