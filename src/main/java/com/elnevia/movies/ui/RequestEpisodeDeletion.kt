/*
 * Invoking it stores the episode's id as the screen's deletion target, then sets the flag that
 * shows the delete confirmation.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

// onDeleteDownload click handler in EpisodeDownloadManageDialog
private class RequestEpisodeDeletion(
    private val screen: SeriesDetailsScreen,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() {
        screen.episodeToDelete = episode.episodeID
        screen.showDeleteConfirmDialog = true
    }
}
