/*
 * Supplies paging sources of a subcategory's movies, configured from the sort option, sort order
 * and filter that the sort and filter actions store in shared state.
 */
package com.elnevia.movies.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.paging.PagingSource
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.MovieManager

internal class SubCategoryMoviesScreenRenderContentMoviesFlow(
    private val context: Context,
    private val subCategoryId: Int,
    private val movieManager: MovieManager,
    private val appliedSortOptionState: MutableState<SortOption>,
    private val appliedSortOrderState: MutableState<SortOrder>,
    private val appliedFilterState: MutableState<ActiveFilter?>,
) : Function0<PagingSource<Int, Movie>> {
    // Builds a paging source from the currently applied sort and filter.
    override fun invoke(): PagingSource<Int, Movie> {
        // The states are read here and their values handed to the source, so a source keeps the
        // settings current when it was built; a later change needs another call to take effect.
        return SubCategoryMoviesScreen.SubCategoryMoviesPagingSource(
            context,
            subCategoryId,
            appliedSortOptionState.value.value,
            appliedSortOrderState.value.value,
            appliedFilterState.value,
            movieManager,
        )
    }
}
