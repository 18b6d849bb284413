/*
 * Returns the items selected in a filter as a set, so each item appears only once.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.FilterItem

internal class SubCategoryMoviesScreenRenderContentFilterSelectedItems :
    Function1<ActiveFilter, Set<FilterItem>> {
    override fun invoke(filter: ActiveFilter): Set<FilterItem> {
        return filter.selectedItems
    }
}
