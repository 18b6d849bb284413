/*
 * Suspends for 2000 milliseconds without blocking, then finishes the screen.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.delay

internal suspend fun finishAfterDelay3(screen: MoviePlayerScreen) {
    delay(2000)
    screen.finish()
}
