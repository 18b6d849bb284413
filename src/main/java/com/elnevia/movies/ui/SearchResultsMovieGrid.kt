/*
 * Fills a lazy grid from a paging source. Each loaded movie gets a cell keyed by MovieIdKey. After
 * the cells come status rows chosen from the append and refresh load states. The empty-result row
 * shows only after a refresh has finished with no items.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.elnevia.movies.entities.Movie

/**
 * Grid rows of SearchResultsScreen.MovieGrid: one cell per paged movie, then the append, refresh
 * and empty-result rows, each spanning the full width.
 */
internal fun LazyGridScope.movieGridContent(
    movies: LazyPagingItems<Movie>,
    activity: SearchResultsScreen,
    onMovieLongPress: (Movie) -> Unit
) {
    // A slot whose item is not loaded yet is null and draws nothing, so the cell count can be
    // larger than the number of movies shown.
    items(count = movies.itemCount, key = movies.itemKey(MovieIdKey)) { index ->
        movies[index]?.let { movie -> activity.MovieItem(movie, onMovieLongPress) }
    }
    when (movies.loadState.append) {
        is LoadState.Loading -> item(span = SpanThreeA, content = { AppendLoadingItem(activity)(this) })
        is LoadState.Error -> item(span = SpanThreeB, content = { AppendErrorItem(activity, movies)(this) })
        else -> {}
    }
    when (movies.loadState.refresh) {
        is LoadState.Loading -> item(span = RefreshLoadingSpan) { activity.LoadingItem() }
        is LoadState.Error -> item(span = RefreshErrorSpan, content = { RefreshErrorItem(activity, movies)(this) })
        else -> {}
    }
    // This checks that refresh is NotLoading, so the empty row never appears together with the
    // refresh loading row or the refresh error row.
    if (movies.loadState.refresh is LoadState.NotLoading && movies.itemCount == 0) {
        item(span = SpanThreeC, content = { EmptyItem(activity)(this) })
    }
}
