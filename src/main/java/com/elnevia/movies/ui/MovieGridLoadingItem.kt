/*
 * Grid cell content that ignores its item scope and shows the screen's loading indicator through
 * the shared SearchResultsScreenMovies instance.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class MovieGridLoadingItem(
    private val movies: SearchResultsScreenMovies
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        movies.LoadingItem()
    }
}
