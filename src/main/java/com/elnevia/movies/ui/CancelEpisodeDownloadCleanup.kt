/*
 * Closes the download-manage dialog and clears the selection, but only if the dialog shows this
 * episode.
 */
package com.elnevia.movies.ui

internal fun SeriesDetailsScreen.cancelEpisodeDownloadCleanup(episodeID: Int) {
    if (showDownloadManageDialog && selectedEpisode?.episodeID == episodeID) {
        showDownloadManageDialog = false
        selectedEpisode = null
    }
}
