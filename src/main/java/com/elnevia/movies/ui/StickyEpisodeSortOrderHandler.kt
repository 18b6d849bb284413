package com.elnevia.movies.ui

/**
 * A callback that stores the chosen sort order in the screen's episodeSortOrder.
 */
internal class StickyEpisodeSortOrderHandler(private val screen: SeriesDetailsScreen) : (SortOrder) -> Unit {
    override fun invoke(it: SortOrder) { screen.episodeSortOrder = it }
}
