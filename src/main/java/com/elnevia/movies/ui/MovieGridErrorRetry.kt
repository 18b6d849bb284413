/*
 * A callback object that, when invoked, asks the bound LazyPagingItems to retry failed loads.
 */
package com.elnevia.movies.ui

import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

internal class MovieGridErrorRetry(
    private val lazyPagingItems: LazyPagingItems<Movie>
) : () -> Unit {
    override fun invoke() {
        lazyPagingItems.retry()
    }
}
