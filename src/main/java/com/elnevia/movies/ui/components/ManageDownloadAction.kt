/*
 * Binds an episode to the manage-download callback and passes it along when the action runs.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private class ManageDownloadAction(private val onManageDownload: (Episode) -> Unit, private val episode: Episode) : () -> Unit {
    override fun invoke() = onManageDownload(episode)
}
