/*
 * Reports the index of the last visible list item, or null when no item is visible.
 */
package com.elnevia.movies.ui

internal class LastVisibleIndexProvider(private val screen: MoviesListScreen) : Function0<Int?> {
    override fun invoke(): Int? =
        screen.listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
}
