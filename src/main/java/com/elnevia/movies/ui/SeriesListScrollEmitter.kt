/*
 * Collects last-visible indexes and triggers loading more when an active scroll nears the list
 * end.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesListScrollEmitter(
    private val screen: SeriesListScreen
) : FlowCollector<Int?> {
    override suspend fun emit(lastVisibleItemIndex: Int?) {
        if (lastVisibleItemIndex == null) return

        val totalItems = screen.listState.layoutInfo.totalItemsCount
        // Load the next page once the user scrolls within 7 items of the end
        if (!screen.isLoadingMore.value &&
            screen.canLoadMore.value &&
            totalItems > 0 &&
            lastVisibleItemIndex >= totalItems - 7 &&
            screen.listState.isScrollInProgress
        ) {
            screen.loadMoreContent()
        }
    }
}
