/*
 * Fills a lazy grid from paged movies, with one cell per loaded item followed by status cells
 * driven by the paging load states. A loading or failed append adds a spinner or error cell after
 * the items. A loading or failed refresh adds another such cell. A finished refresh with no items
 * adds an empty-state message. Each status cell takes its span from its own span object built from
 * the screen.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.components.EmptyStateMessage
import com.elnevia.movies.ui.components.LoadingItem

internal class MovieGridContent(
    private val lazyPagingItems: LazyPagingItems<Movie>,
    private val screen: SubCategoryMoviesScreen,
    private val onMovieLongPress: (Movie) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // Keys come from movieGridItemKey so cells keep their identity when pages are added or refreshed.
        scope.items(
            count = lazyPagingItems.itemCount,
            key = lazyPagingItems.itemKey(movieGridItemKey),
            itemContent = { index -> MovieGridItemContent(lazyPagingItems, screen, onMovieLongPress)(this, index) }
        )
        // The append state tracks loading of the next page, so its indicator goes after the items
        // already shown.
        val appendState = lazyPagingItems.loadState.append
        if (appendState is LoadState.Loading) {
            scope.item(span = MovieGridSpanFirst(screen), content = { LoadingItem() })
        } else if (appendState is LoadState.Error) {
            scope.item(span = MovieGridSpanSecond(screen), content = { MovieGridAppendErrorItem(lazyPagingItems)(this) })
        }
        // Refresh and append are checked separately, so two status cells can appear together if
        // both are loading.
        val loadState = lazyPagingItems.loadState.refresh
        if (loadState is LoadState.Loading) {
            scope.item(span = MovieGridSpanThird(screen), content = { LoadingItem() })
        } else if (loadState is LoadState.Error) {
            scope.item(span = MovieGridSpanFourth(screen), content = { MovieGridErrorItem(lazyPagingItems)(this) })
        }
        // The empty message needs a completed refresh and zero items, so it never appears beside
        // the refresh spinner or refresh error cell.
        if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
            scope.item(span = MovieGridSpanFifth(screen), content = { EmptyStateMessage() })
        }
    }
}
