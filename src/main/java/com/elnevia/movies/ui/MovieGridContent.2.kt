package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.elnevia.movies.entities.Movie

/**
 * Grid content as a function object: movie cells first, then at most one footer per load state, so
 * footers always sit below the loaded items.
 */
internal class MovieGridContent(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val screen: SubCategoryMoviesScreen,
    private val onMovieLongPress: (Movie) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // Keys come from MovieKey so cells keep their identity when pages are added or refreshed.
        scope.items(
            count = lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(MovieKey),
            itemContent = MovieGridItemContent(lazyPagingItems, screen, onMovieLongPress)
        )
        // Append Loading and Error exclude each other, so only one append footer can appear.
        val appendState = lazyPagingItems.loadState.append
        if (appendState is LoadState.Loading) {
            scope.item(span = AppendLoadingSpan(screen), content = appendLoadingContent)
        } else if (appendState is LoadState.Error) {
            scope.item(span = AppendErrorSpan(screen), content = AppendErrorContent(lazyPagingItems))
        }
        val loadState = lazyPagingItems.loadState.refresh
        if (loadState is LoadState.Loading) {
            scope.item(span = RefreshLoadingSpan(screen), content = refreshLoadingContent)
        } else if (loadState is LoadState.Error) {
            scope.item(span = RefreshErrorSpan(screen), content = RefreshErrorContent(lazyPagingItems))
        }
        // Shown only after a finished refresh with no items; while loading or after an error, the
        // cells above cover it.
        if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
            scope.item(span = EmptySpan(screen), content = emptyContent)
        }
    }
}
