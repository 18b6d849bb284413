/*
 * Grid item content lambda that looks up the entry at the given index in items and passes it to
 * the screen's movie renderer.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.elnevia.movies.entities.WatchRecord

class WatchedMoviesItemsContent(
    private val items: List<Any?>,
    private val screen: WatchedVideosListScreen
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException when the entry is not a WatchedMovieRecord, and that
        // includes null.
        val record = items[index] as WatchRecord.WatchedMovieRecord
        screen.renderMovie(record)
    }
}
