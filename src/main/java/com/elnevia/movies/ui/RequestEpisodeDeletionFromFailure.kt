/*
 * Calling it records this episode's id on the screen as pending deletion and turns on the delete
 * confirmation flag, like RequestEpisodeDeletion.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

// onDeleteFailed click handler in EpisodeDownloadManageDialog
private class RequestEpisodeDeletionFromFailure(
    private val screen: SeriesDetailsScreen,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() {
        screen.episodeToDelete = episode.episodeID
        screen.showDeleteConfirmDialog = true
    }
}
