/*
 * Grid cell content that shows the screen's error item; its retry action calls retry on the held
 * paging items.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Movie

internal class MovieGridErrorItem9(
    private val movies: SearchResultsScreenMovies,
    private val lazyPagingItems: LazyPagingItems<Movie>
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        // The item scope is ignored; only the captured movies and lazyPagingItems decide what is
        // drawn.
        movies.ErrorItem { lazyPagingItems.retry() }
    }
}
