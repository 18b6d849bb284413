/*
 * Composes a single dashboard section item for a lazy list. Its movie-pick callback fetches the
 * complete movie and shows it in a bottom sheet.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.DashboardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DashboardItemContent(
    private val screen: MoviesListScreen,
    private val dashboardItem: DashboardManager.DashboardMovieContent,
    private val uiScope: CoroutineScope,
    private val bottomSheetState: SheetState,
    private val selectedMovieForSheet: MutableState<Movie?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            screen.renderDashboardContentItem(dashboardItem) { movieId ->
                uiScope.launch {
                    // A null fetch result ends the coroutine quietly, so any earlier sheet
                    // selection stays in place.
                    screen.fetchFullMovie(movieId)?.let { fullMovie ->
                        selectedMovieForSheet.value = fullMovie
                        bottomSheetState.show()
                    }
                }
            }
        }
    }
}
