package com.elnevia.movies.ui

/**
 * A callback that makes the given tab the screen's selectedTab.
 */
internal class StickyTabSelectHandler(private val screen: SeriesDetailsScreen) : (SeriesTab) -> Unit {
    override fun invoke(it: SeriesTab) { screen.selectedTab = it }
}
