/*
 * Fills a lazy grid from paged movies: one cell per loaded movie, keyed through movieGridItemKey,
 * followed by full-width rows that show loading or error states for page appends and refreshes.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey

import com.elnevia.movies.entities.Movie

/**
 * Extension function to add movie grid items and load states to LazyVerticalGrid
 */
fun GenreMoviesScreen.movieGridContent(
    lazyPagingItems: LazyPagingItems<Movie>
): LazyGridScope.() -> Unit {
    return {
        // Normal movie items
        items(
            count = lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(movieGridItemKey),
            itemContent = { MovieGridItem(lazyPagingItems, this@movieGridContent)(this, it) }
        )

        // Handle loading states; status items span the full grid width
        val append = lazyPagingItems.loadState.append
        // The append status row comes after the movie cells, so a spinner or retry row sits at the
        // grid's end while the next page loads or fails.
        if (append is LoadState.Loading) {
            // maxLineSpan makes the row cover every column, whatever number of columns the grid
            // has.
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { LoadingGridItem(this@movieGridContent)(this) }
            )
        } else if (append is LoadState.Error) {
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { ErrorGridItem(this@movieGridContent, lazyPagingItems)(this) }
            )
        }

        // The refresh state is checked on its own, so a refresh row and an append row can both
        // appear at the same time.
        val refresh = lazyPagingItems.loadState.refresh
        if (refresh is LoadState.Loading) {
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { LoadingGridItem(this@movieGridContent)(this) }
            )
        } else if (refresh is LoadState.Error) {
            // A failed refresh uses ErrorItem, whose retry calls retry on the paging items
            // directly, rather than ErrorGridItem.
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = {
                    ErrorItem(onRetry = { lazyPagingItems.retry() })
                }
            )
        }
    }
}
