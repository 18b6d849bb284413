/*
 * Span lambda that gives a grid item three cells, whatever scope it gets.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal val movieGridFullSpan7: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(3) }
