package com.elnevia.movies.ui

import kotlinx.coroutines.delay

// LaunchedEffect body: waits briefly, then loads the watch-later content.
internal class DelayedWatchLaterLoad(
    private val screen: WatchLaterVideosScreen,
) {
    suspend operator fun invoke() {
        // If the effect is cancelled during this wait, the load never runs.
        delay(10)
        screen.getWatchLaterContent()
    }
}
