/*
 * Snapshot of one episode's download state for the UI, with Idle as the not-yet-started starting
 * value.
 */
package com.elnevia.movies.ui.model

data class EpisodeDownloadUiState(
    val isDownloading: Boolean,
    val progress: Float,
    val status: String?,
    val isDownloaded: Boolean,
    val downloadId: Int?
) {
    companion object {
        val Idle = EpisodeDownloadUiState(
            isDownloading = false,
            progress = 0f,
            status = null,
            isDownloaded = false,
            downloadId = null
        )
    }
}
