package com.elnevia.movies.ui

/**
 * Extension fun to display a toast to the user that communicates that no valid stream could be found for the current
 * quality level.
 */
fun MoviePlayerScreen.showInvalidStreamToast() {
    // The message text is a fixed literal.
    showToast("Could not find a valid stream for selected quality.")
}
