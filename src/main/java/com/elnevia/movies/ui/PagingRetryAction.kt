/*
 * Wraps a LazyPagingItems<Series> as a no-argument function; calling it asks the paging items to
 * retry.
 */
package com.elnevia.movies.ui

import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

/**
 * PagingRetryAction - Retry action for paging
 */
private class PagingRetryAction(private val lazyPagingItems: LazyPagingItems<Series>) : () -> Unit {
    override fun invoke() {
        lazyPagingItems.retry()
    }
}
