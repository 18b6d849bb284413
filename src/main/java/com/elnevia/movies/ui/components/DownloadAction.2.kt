/*
 * Wraps one episode and two callbacks into a no-argument action whose target is fixed when it is
 * constructed.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private class DownloadAction(
    private val shouldShowManage: Boolean,
    private val onManageDownload: (Episode) -> Unit,
    private val episode: Episode,
    private val onDownload: (Episode) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The flag alone decides, and exactly one callback runs per call.
        if (shouldShowManage) {
            onManageDownload(episode)
        } else {
            onDownload(episode)
        }
    }
}
