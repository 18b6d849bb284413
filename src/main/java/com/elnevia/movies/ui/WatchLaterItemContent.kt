/*
 * Turns a list of watch-later entries into an index-based grid item body. For each index it looks
 * up that entry and hands it to the screen's renderMovie, so the index must be within the list.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.elnevia.movies.managers.WatchLaterEntryManager

class WatchLaterItemContent(
    private val items : List<WatchLaterEntryManager.WatchLaterMovieContent>,
    private val screen : WatchLaterVideosScreen
) {
    @Composable
    operator fun invoke(
        scope : LazyGridItemScope,
        index : Int
    ) {
        val record = items[index]
        screen.renderMovie(record)
    }
}
