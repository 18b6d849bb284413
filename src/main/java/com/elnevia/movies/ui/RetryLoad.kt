/*
 * Callback that asks the paging items to retry their failed loads.
 */
package com.elnevia.movies.ui

import androidx.paging.compose.LazyPagingItems
import com.elnevia.movies.entities.Series

class RetryLoad(
    private val items: LazyPagingItems<Series>,
) : Function0<Unit> {
    override fun invoke() {
        items.retry()
        return
    }
}
