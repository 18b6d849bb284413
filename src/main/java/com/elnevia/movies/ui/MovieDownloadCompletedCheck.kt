/*
 * Returns true only when this movie's stored download status equals "COMPLETED"; if there is no
 * stored state, it returns false.
 */
package com.elnevia.movies.ui

internal fun MoviePlayerScreen.isMovieDownloadCompleted(): Boolean {
    return downloadStateManager.getMovieDownloadState(movieID)?.downloadStatus == "COMPLETED"
}
