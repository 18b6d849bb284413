/*
 * Picks between managing and starting a download for one episode when clicked. The flag is fixed
 * at construction, so a changed state needs a new instance.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private class ManageOrDownloadAction(
    private val shouldShowManage: Boolean,
    private val onManageDownload: (Episode) -> Unit,
    private val episode: Episode,
    private val onDownload: (Episode) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (shouldShowManage) {
            onManageDownload(episode)
        } else {
            onDownload(episode)
        }
    }
}
