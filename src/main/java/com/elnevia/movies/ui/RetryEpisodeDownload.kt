/*
 * A no-argument function object that, when called, hands its episode to the screen's
 * retryEpisodeDownloadSameSettings.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

// onRetryDownload click handler in EpisodeDownloadManageDialog
private class RetryEpisodeDownload(
    private val screen: SeriesDetailsScreen,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() {
        screen.retryEpisodeDownloadSameSettings(episode)
    }
}
