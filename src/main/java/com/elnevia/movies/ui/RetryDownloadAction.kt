package com.elnevia.movies.ui

/**
 * Reattempt download of a movie with same settings and dismiss the manage dialog
 */
internal fun MovieDetailsScreen.retryDownloadAction(onDismiss: () -> Unit): () -> Unit = { // Retry Download
    retryMovieDownloadSameSettings()
    onDismiss()
}
