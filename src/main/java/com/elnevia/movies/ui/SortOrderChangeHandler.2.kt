/*
 * One-argument callback that forwards each new sort order, together with the applied-sort-order
 * state, to a helper on SearchResultsScreenSeries.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.SortOrder
import kotlin.jvm.internal.Lambda

internal class SortOrderChangeHandler(
    private val appliedSortOrderDelegate: MutableState<SortOrder>
) : Lambda<Unit>(1), (SortOrder) -> Unit {
    override fun invoke(newOrder: SortOrder) {
        SearchResultsScreenSeries.`renderContent$lambda$5`(appliedSortOrderDelegate, newOrder)
    }
}
