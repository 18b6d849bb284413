/*
 * Draws the more-info section as a lazy-grid item, passing the screen's movie together with the
 * similar-movies list fixed at construction.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.elnevia.movies.entities.Movie

class ContentScreenMoreInfoItem(
    private val screen: MovieDetailsScreen,
    private val similarMovies: List<Movie>
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        screen.MoreInfoSection(screen.movie, similarMovies)
    }
}
