/*
 * Indexed grid cell content that looks up the movie at the cell's index in the paging items and
 * draws it with the long-press callback.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Movie

internal class MovieGridMovieItem(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val movies: SearchResultsScreenMovies,
    private val onMovieLongPress: (Movie) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // A null result, such as an unloaded placeholder, draws nothing for that cell.
        lazyPagingItems[index]?.let { movie ->
            movies.MovieItem(movie, onMovieLongPress)
        }
    }
}
