/*
 * Builds a new SubCategorySeriesPagingSource for one subcategory each time it is invoked. It reads
 * the current sort option, sort order and filter from the shared states at that moment. A Paging
 * Pager calls such a factory again after each invalidation, so changes to these states reach a
 * source only when the next one is created.
 */
package com.elnevia.movies.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.SeriesManager

class SeriesPagingSourceFactory(private val context: Context, private val subCategoryId: Int, private val seriesManager: SeriesManager, private val appliedSortOptionState: MutableState<SortOption>, private val appliedSortOrderState: MutableState<SortOrder>, private val appliedFilterState: MutableState<ActiveSeriesFilter?>) : () -> PagingSource<Int, Series> {

    override fun invoke(): PagingSource<Int, Series> {
        return SubCategorySeriesScreen.SubCategorySeriesPagingSource(
            context,
            subCategoryId,
            appliedSortOptionState.value.value,
            appliedSortOrderState.value.value,
            appliedFilterState.value,
            seriesManager
        )
    }
}
