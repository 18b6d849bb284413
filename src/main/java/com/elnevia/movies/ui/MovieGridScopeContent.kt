/*
 * Fills a lazy grid from paged movie results with one cell per loaded item, keyed by
 * movieGridItemKey. Full-width rows for append and refresh loading or error states follow, and an
 * empty-state row appears when a refresh finished with no items. All extra rows are added after
 * the items, so they sit at the grid's end.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.elnevia.movies.entities.Movie

class MovieGridScopeContent(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val movies: SearchResultsScreenMovies,
    private val onMovieLongPress: (Movie) -> Unit,
) : (LazyGridScope) -> Unit {

    override fun invoke(scope: LazyGridScope) {
        scope.items(
            count = lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(movieGridItemKey),
            itemContent = { MovieGridMovieItem(lazyPagingItems, movies, onMovieLongPress)(this, it) }
        )
        // The append state tracks loading of further pages, so its spinner or retry row follows
        // the items already shown rather than replacing them.
        when (val append = lazyPagingItems.loadState.append) {
            is LoadState.Loading -> {
                scope.item(span = movieGridFullSpan3, content = { MovieGridLoadingItem(movies)(this) })
            }
            is LoadState.Error -> {
                scope.item(span = movieGridFullSpan5, content = { MovieGridErrorItem6(movies, lazyPagingItems)(this) })
            }
            else -> {}
        }
        when (val refresh = lazyPagingItems.loadState.refresh) {
            is LoadState.Loading -> {
                scope.item(span = movieGridFullSpan7, content = { MovieGridLoadingItem(movies)(this) })
            }
            is LoadState.Error -> {
                scope.item(span = movieGridFullSpan8, content = { MovieGridErrorItem9(movies, lazyPagingItems)(this) })
            }
            else -> {}
        }
        // Both checks are needed: zero items while NotLoading means the search really returned
        // nothing, while zero items during Loading is only the first fetch still running.
        if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
            scope.item(span = movieGridFullSpan10, content = { MovieGridEmptyState(movies)(this) })
        }
    }
}
