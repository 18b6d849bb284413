/*
 * Shows a no-sources toast and returns the job that finishes the screen after two seconds;
 * cancelling that job keeps the screen open.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun showNoSourcesToast3(screen: MoviePlayerScreen): Job {
    screen.showToast("No streaming sources available")
    return screen.scope.launch {
        finishAfterDelay3(screen)
    }
}
