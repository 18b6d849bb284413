/*
 * Renders the loading row of the movie grid by calling the screen's LoadingItem inside that
 * screen's scope.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class LoadingGridItem(
    private val screen: GenreMoviesScreen
) : @Composable (LazyGridItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        with(screen) { LoadingItem() }
    }
}
