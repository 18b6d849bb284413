package com.elnevia.movies.ui

import kotlinx.coroutines.delay

/**
 * Extension fun to finish the current activity after a brief delay.
 */
suspend fun MoviePlayerScreen.finishAfterDelay() {
    // Suspends for two seconds; cancelling the coroutine first means finish() never runs.
    delay(2000L)
    this@finishAfterDelay.finish()
}
