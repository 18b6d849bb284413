/*
 * Draws one movie cell of the paged grid by looking up the movie at the given index.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

internal class MovieGridItemContent(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val screen: SubCategoryMoviesScreen,
    private val onMovieLongPress: (Movie) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing the paging items both fetches the movie and can cause more pages to load; it
        // returns null for a placeholder.
        val movie = lazyPagingItems[index]

        // Placeholders render nothing.
        if (movie != null) {
            with(screen) {
                // MovieItem is called with screen as its receiver.
                MovieItem(movie = movie, onLongPress = onMovieLongPress)
            }
        }
    }
}
