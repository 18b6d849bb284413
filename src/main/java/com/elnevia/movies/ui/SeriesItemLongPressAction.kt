package com.elnevia.movies.ui

import com.elnevia.movies.entities.Series

/**
 * Invocable long press callback for a series grid cell.
 *
 * @param onLongPress Long press callback receiving the series
 * @param series Series entity passed to the callback
 */
internal class SeriesItemLongPressAction(
	private val onLongPress: (Series) -> Unit,
	private val series: Series
) : () -> Unit {

	/**
	 * Executes long press callback.
	 *
	 * Invokes onLongPress with the series entity.
	 */
	override fun invoke() {
		// This passes the series captured when the action was built, not whatever the cell shows
		// later.
		onLongPress(series)
	}
}
