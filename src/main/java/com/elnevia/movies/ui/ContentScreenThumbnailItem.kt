/*
 * Renders the screen's movie thumbnail as a lazy-grid item, using the screen's own current movie.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class ContentScreenThumbnailItem(
    private val screen: MovieDetailsScreen
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        screen.renderMovieThumbnail(screen.movie)
    }
}
