/*
 * Shows an error toast, then closes the player screen with finish().
 */
package com.elnevia.movies.ui

internal fun MoviePlayerScreen.showEpisodeNotFoundAndFinish() {
    showToast("Episode file data not found. Please try again from the series screen.")
    finish()
}
