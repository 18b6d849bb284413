/*
 * Returns true only when this episode's stored download status equals "COMPLETED"; if there is no
 * stored state, it returns false.
 */
package com.elnevia.movies.ui

internal fun MoviePlayerScreen.isEpisodeDownloadCompleted(): Boolean {
    return downloadStateManager.getEpisodeDownloadState(episodeID)?.downloadStatus == "COMPLETED"
}
