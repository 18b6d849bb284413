package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Invocable span function for the refresh loading state.
 *
 * Provides span factory for loading state items spanning 3 columns.
 */
internal class SeriesGridLoadingSpan : (LazyGridItemSpanScope) -> GridItemSpan {

	/**
	 * Creates grid item span for loading state.
	 *
	 * @param scope LazyGridItemSpanScope for span calculation
	 * @return GridItemSpan spanning 3 columns
	 */
	override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
		// Three columns makes the loading item a full row. This holds only while the grid itself
		// has three columns.
		return GridItemSpan(3)
	}
}
