/*
 * Collects last-visible-index emissions and starts loading more content when the user scrolls near
 * the end and no load is running.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreTrigger(private val screen: MoviesListScreen) : FlowCollector<Int?> {
    override suspend fun emit(lastVisibleItemIndex: Int?) {
        if (lastVisibleItemIndex == null) return

        val lazyListState = screen.listState
        val totalItems = lazyListState.layoutInfo.totalItemsCount
        if (screen.isLoadingMore.value || !screen.canLoadMore.value || totalItems <= 0) return

        // Page in more content once the user scrolls within 7 items of the end
        val isNearEndOfList = lastVisibleItemIndex >= totalItems - 7
        // With 40 items, index 33 or later qualifies, but only while a scroll is in progress.
        if (!isNearEndOfList || !lazyListState.isScrollInProgress) return

        screen.loadMoreContent()
    }
}
