/*
 * Holds one FilterType together with its chosen FilterItems; the Set keeps each item only once.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.FilterItem

data class ActiveFilter(
    val type: FilterType,
    val selectedItems: Set<FilterItem>
)
