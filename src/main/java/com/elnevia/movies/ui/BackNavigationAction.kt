package com.elnevia.movies.ui

/**
 * Invocable back navigation action for screen finishing.
 *
 * Clears the series cache and finishes the screen on back navigation.
 *
 * @param series Reference to parent series screen for cache and finish operations
 */
internal class BackNavigationAction(
	private val series: SearchResultsScreenSeries
) : () -> Unit {

	/**
	 * Executes back navigation with cleanup.
	 *
	 * Clears cache and finishes activity.
	 */
	override fun invoke() {
		// The cache is cleared before finish, so it is already empty when the screen closes.
		series.seriesCache.clear()
		series.finish()
	}
}
