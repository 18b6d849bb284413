/*
 * Binds a long-press callback to one series so it can be passed as a no-argument action.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Series

private class SeriesItemLongPress(
    private val onLongPress: (Series) -> Unit,
    private val series: Series,
) : Function0<Unit> {
    override fun invoke() {
        onLongPress(series)
    }
}
