package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Adapts the screen's LoadingItem for use as a lazy grid item body.
 */
internal class LoadingGridItem(
    private val screen: GenreMoviesScreen
) {

    @Composable
    fun LazyGridItemScope.invoke() {
        with(screen) { LoadingItem() }
    }
}
