package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.itemKey
import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Series

/**
 * Invocable builder for grid content with items.
 *
 * Builds grid content with series items and optional loading/error states.
 *
 * @param lazyPagingItems Paging items for rendering
 * @param series Reference to parent series screen for item rendering
 * @param onSeriesLongPress Long press callback for a series item
 */
internal class SeriesGridBuilder(
	private val lazyPagingItems: LazyPagingItems<Series>,
	private val series: SearchResultsScreenSeries,
	private val onSeriesLongPress: (Series) -> Unit
) : (LazyGridScope) -> Unit {

	/**
	 * Builds LazyGridScope with series items.
	 *
	 * Renders:
	 * 1. Series items
	 * 2. Append loading item (if loading more)
	 * 3. Append error item (if append failed)
	 * 4. Refresh loading item (if refreshing)
	 * 5. Refresh error item (if refresh failed)
	 * 6. Empty state item (if no results)
	 *
	 * @param lazyVerticalGrid LazyGridScope for grid item layout
	 */
	override fun invoke(lazyVerticalGrid: LazyGridScope) {
		// Keys keep cell state tied to each series across page loads. Compose rejects duplicate
		// keys, so the selector must give unique values.
		lazyVerticalGrid.items(
			count = lazyPagingItems.itemCount,
			key = lazyPagingItems.itemKey(SeriesGridKeySelector),
			itemContent = SeriesGridItemContent(lazyPagingItems, series, onSeriesLongPress)
		)
		// This is added after the series cells, so the append item appears at the end of the list.
		when (lazyPagingItems.loadState.append) {
			is LoadState.Loading -> {
				lazyVerticalGrid.item(span = SeriesGridAppendLoadingSpan, content = SeriesGridAppendLoadingItem(series))
			}

			is LoadState.Error -> {
				lazyVerticalGrid.item(span = SeriesGridAppendErrorSpan, content = { SeriesGridAppendErrorItem(series, lazyPagingItems)(this) })
			}

			else -> {
			}
		}
		// The refresh items come after any append item. A refresh and an append state can both add
		// a row in one pass.
		when (lazyPagingItems.loadState.refresh) {
			is LoadState.Loading -> {
				lazyVerticalGrid.item(span = SeriesGridLoadingSpan(), content = LambdaSlot)
			}

			is LoadState.Error -> {
				lazyVerticalGrid.item(span = SeriesGridErrorSpan(), content = { SeriesGridRefreshErrorItem(series, lazyPagingItems)(this) })
			}

			else -> {
			}
		}

		// This shows only after refresh finished without error and produced zero items. So it
		// never appears together with the refresh loading or error rows.
		if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
			lazyVerticalGrid.item(span = SeriesGridEmptySpan, content = SeriesGridEmptyItem(series))
		}
	}
}
