package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Invocable span function for refresh error state.
 *
 * Provides span factory for refresh error state items spanning 3 columns.
 */
internal class SeriesGridErrorSpan : (LazyGridItemSpanScope) -> GridItemSpan {

	/**
	 * Creates grid item span for refresh error state.
	 *
	 * @param scope LazyGridItemSpanScope for span calculation
	 * @return GridItemSpan spanning 3 columns
	 */
	override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
		// Three columns makes the error item a full row. It must stay equal to the grid's column
		// count.
		return GridItemSpan(3)
	}
}
