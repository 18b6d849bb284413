/*
 * Shows a no-link toast, then returns a launched job that finishes the screen two seconds later.
 */
package com.elnevia.movies.ui

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun showNoLinkToast(screen: MoviePlayerScreen): Job {
    screen.showToast("Could not find a valid stream link.")
    return screen.scope.launch { finishAfterDelay6(screen) }
}
