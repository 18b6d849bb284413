/*
 * No-argument callback that asks the held LazyPagingItems to retry its failed loads.
 */
package com.elnevia.movies.ui

import androidx.paging.compose.LazyPagingItems

import com.elnevia.movies.entities.Movie

internal class AppendRetryAction(
    private val lazyPagingItems: LazyPagingItems<Movie>,
) : () -> Unit {
    override fun invoke() {
        lazyPagingItems.retry()
    }
}
