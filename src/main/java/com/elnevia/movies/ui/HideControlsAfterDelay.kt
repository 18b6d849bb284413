package com.elnevia.movies.ui

import kotlinx.coroutines.delay

/**
 * Extension fun to hide the player controls after a certain time period.
 */
suspend fun MoviePlayerScreen.hideControlsAfterDelay() {
    // Waits three seconds; cancelling the coroutine first leaves the controls visible.
    delay(3000L)
    this@hideControlsAfterDelay.hideControls()
}
