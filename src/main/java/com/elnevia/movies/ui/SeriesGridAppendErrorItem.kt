package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

/**
 * Invocable item content for the pagination append error state.
 *
 * Renders error item with retry action for failed append loads.
 *
 * @param series Reference to parent series screen for error item rendering
 * @param lazyPagingItems Paging items for retry action
 */
internal class SeriesGridAppendErrorItem(
	private val series: SearchResultsScreenSeries,
	private val lazyPagingItems: LazyPagingItems<Series>
) {

	/**
	 * Renders error item for pagination append failure.
	 *
	 * Invokes series error item renderer with append retry callback.
	 *
	 * @param scope LazyGridItemScope for grid item layout
	 */
	@Composable
	operator fun invoke(scope: LazyGridItemScope) {
		// Each recomposition builds a new append retry action over the same paging items. So the
		// retry targets whichever list this item was created with.
		series.ErrorItem(RetryLoad(lazyPagingItems))
	}
}
