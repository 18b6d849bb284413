/*
 * Holds one SeriesFilterType with its chosen FilterItems; data class equality compares both
 * fields.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.FilterItem

data class ActiveSeriesFilter(
    val type: SeriesFilterType,
    val selectedItems: Set<FilterItem>
)
