/*
 * Renders the row at index from items; with three inlineItems, indices 0 and 1 get a separator,
 * and index 2 gets one only when showViewAllButton is true.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ItemContent(
    private val items: List<String>, private val inlineItems: List<String>,
    private val showViewAllButton: Boolean
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        SeriesGenreAndTagListItem(
            item = items[index],
            addSeparator = (index < inlineItems.size - 1) || (index == inlineItems.size - 1 && showViewAllButton)
        )
    }
}
