/*
 * Returns the last visible row's index, or null when no rows show.
 */
package com.elnevia.movies.ui

internal class SeriesListLastVisibleIndex(
    private val screen: SeriesListScreen
) {
    operator fun invoke(): Int? =
        screen.listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
}
