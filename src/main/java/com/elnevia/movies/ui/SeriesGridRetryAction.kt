package com.elnevia.movies.ui

import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

/**
 * Invocable retry callback for the refresh error item.
 *
 * Provides retry callback for LazyPagingItems failed loads.
 *
 * @param lazyPagingItems Paging items to retry
 */
internal class SeriesGridRetryAction(
	private val lazyPagingItems: LazyPagingItems<Series>
) : () -> Unit {

	/**
	 * Executes retry operation when user requests error recovery.
	 *
	 * Invokes LazyPagingItems retry to attempt failed loads again.
	 */
	override fun invoke() {
		// Paging re-attempts only loads whose last state is an error. With no failed load, nothing
		// is requested.
		lazyPagingItems.retry()
	}
}
