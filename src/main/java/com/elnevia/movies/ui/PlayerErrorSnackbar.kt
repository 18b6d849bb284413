/*
 * Shows a playback error's message in the screen's snackbar, with a fixed fallback text.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.SnackbarHostState
import androidx.media3.common.PlaybackException

private class PlayerErrorSnackbar(
    private val screen: MoviePlayerScreen,
    private val error: PlaybackException,
) {
    suspend fun invoke() {
        // A null message, or one like "  " that trims to empty, shows "Unspecified Error" instead.
        screen.snackBarHostState.showSnackbar(error.message?.takeIf { it.trim().isNotEmpty() } ?: run { "Unspecified Error" })
    }
}
