package com.elnevia.movies.ui

/**
 * A callback that writes the chosen sort order into the screen's episodeSortOrder field.
 */
internal class StickySortOrderHandler(private val screen: SeriesDetailsScreen) : (SortOrder) -> Unit {
    override fun invoke(it: SortOrder) { screen.episodeSortOrder = it }
}
