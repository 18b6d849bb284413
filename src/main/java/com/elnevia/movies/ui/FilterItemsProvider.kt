/*
 * Maps an active series filter to its set of selected items.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.FilterItem

object FilterItemsProvider : (ActiveSeriesFilter) -> Set<FilterItem> {

    override fun invoke(it: ActiveSeriesFilter) = it.selectedItems
}
