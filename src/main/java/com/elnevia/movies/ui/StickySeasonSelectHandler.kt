package com.elnevia.movies.ui

/**
 * A callback that stores the picked season value in the screen's selectedSeason.
 */
internal class StickySeasonSelectHandler(private val screen: SeriesDetailsScreen) : (Int) -> Unit {
    override fun invoke(i: Int) { screen.selectedSeason = i }
}
