/*
 * Draws an ErrorItem for a failed append in the movie grid, with a retry action bound to the same
 * LazyPagingItems.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.components.ErrorItem

internal class MovieGridAppendErrorItem(
    private val lazyPagingItems: LazyPagingItems<Movie>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        ErrorItem(MovieGridAppendErrorRetry(lazyPagingItems))
    }
}
