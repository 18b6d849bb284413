/*
 * Fills a lazy row with at most itemsToShowBeforeViewAll items, each drawn by the screen's
 * GenreAndTagListItem, then optionally appends a view-all entry. The view-all entry receives the
 * full list and the shared dialog state.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class GenreAndTagListRowContent(
    private val listItems: List<String>,
    private val itemsToShowBeforeViewAll: Int,
    private val showViewAllButton: Boolean,
    private val screen: MovieDetailsScreen,
    private val searchOption: String,
    private val context: MovieDetailsScreen,
    private val showDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // take keeps the first N items and returns the whole list when it is shorter, but throws
        // when the count is negative.
        val itemsToShow = listItems.take(itemsToShowBeforeViewAll)
        val isShowingViewAll = showViewAllButton
        val boundScreen = screen
        val boundSearchOption = searchOption
        val boundContext = context

        // isLast is true for every item except the final shown one when no view-all follows; with
        // three items and no button, indices 0 and 1 give true and index 2 gives false.
        lazyRow.items(
            count = itemsToShow.size,
            key = null,
            contentType = {
                itemsToShow[it]
                null
            },
            itemContent = { index ->
                val item = itemsToShow[index]
                val isLast = index < itemsToShow.size - 1 || (index == itemsToShow.size - 1 && isShowingViewAll)
                boundScreen.GenreAndTagListItem(
                    item = item,
                    isLast = isLast,
                    searchOption = boundSearchOption,
                    context = boundContext
                )
            }
        )

        // The entry is added after the shown items, so it always sits at the end of the row.
        if (showViewAllButton) {
            lazyRow.item {
                with(GenreAndTagListItem(listItems, showDialog)) { invoke() }
            }
        }
    }
}
