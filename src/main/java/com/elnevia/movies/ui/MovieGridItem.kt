/*
 * Renders one movie cell of a paged grid with the screen's MovieItem.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Movie

internal class MovieGridItem(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val screen: GenreMoviesScreen
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing LazyPagingItems may trigger a page load, and a null placeholder leaves the cell
        // empty until the data arrives.
        val movie = lazyPagingItems[index] ?: return
        with(screen) { MovieItem(movie) }
    }
}
