package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

/**
 * Invocable item content for refresh error state.
 *
 * Renders error item with retry action for failed refresh loads.
 *
 * @param series Reference to parent series screen for error item rendering
 * @param lazyPagingItems Paging items for retry action
 */
internal class SeriesGridRefreshErrorItem(
	private val series: SearchResultsScreenSeries,
	private val lazyPagingItems: LazyPagingItems<Series>
) {

	/**
	 * Renders error item for refresh failure.
	 *
	 * Invokes series error item renderer with retry callback.
	 *
	 * @param scope LazyGridItemScope for grid item layout
	 */
	@Composable
	operator fun invoke(scope: LazyGridItemScope) {
		// This uses the refresh retry action, not the append one. Both wrap the same paging items,
		// so retry applies to every failed load.
		series.ErrorItem(SeriesGridRetryAction(lazyPagingItems))
	}
}
