/*
 * Composes one dashboard movie row in a lazy list. When a movie in that row is picked, it loads
 * the movie's full record, stores it as the sheet selection and opens the bottom sheet.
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

internal class CwItemContent(
    private val screen: MoviesListScreen,
    private val cwItem: DashboardManager.DashboardMovieContent,
    private val uiScope: CoroutineScope,
    private val bottomSheetState: SheetState,
    private val selectedMovieForSheet: MutableState<Movie?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            screen.renderDashboardContentItem(cwItem) { movieId ->
                uiScope.launch {
                    // If the fetch returns null, the selection and the sheet both stay as they
                    // were.
                    screen.fetchFullMovie(movieId)?.let { fullMovie ->
                        selectedMovieForSheet.value = fullMovie
                        bottomSheetState.show()
                    }
                }
            }
        }
    }
}
