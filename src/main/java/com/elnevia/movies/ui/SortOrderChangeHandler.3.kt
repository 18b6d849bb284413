/*
 * Callback for a new sort order choice. It passes the shared sort-order state and the chosen order
 * to setAppliedSortOrder.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.SortOrder

class SortOrderChangeHandler(private val appliedSortOrderState: MutableState<SortOrder>) : (SortOrder) -> Unit {

    override fun invoke(newOrder: SortOrder) {
        setAppliedSortOrder(appliedSortOrderState, newOrder)
    }
}
