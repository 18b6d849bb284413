/*
 * Renders the error row of a paged movie grid by calling the screen's ErrorItem, whose retry
 * action is bound to this same LazyPagingItems.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Movie

internal class ErrorGridItem(
    private val screen: GenreMoviesScreen,
    private val lazyPagingItems: LazyPagingItems<Movie>
) : @Composable (LazyGridItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        with(screen) { ErrorItem(lazyPagingItems::retry) }
    }
}
