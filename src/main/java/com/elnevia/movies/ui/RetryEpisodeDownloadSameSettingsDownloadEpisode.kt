/*
 * Calls onEpisodeDownload for the episode, then hides the download-manage dialog only after that
 * suspending call returns.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

suspend fun SeriesDetailsScreen.downloadEpisodeAndHideDialog(ep: Episode) {
    onEpisodeDownload(ep)
    showDownloadManageDialog = false
}
