/*
 * Models each state a download can report as a sealed hierarchy, so a when over it can cover every
 * case; the singleton objects carry no data, while Queued, Failed and InProgress carry details.
 */
package com.elnevia.movies.ui.model

sealed class DownloadProgress {

    object Requesting : DownloadProgress()
    object WaitingForNetwork : DownloadProgress()
    object Connecting : DownloadProgress()
    object Connected : DownloadProgress()
    object Paused : DownloadProgress()
    object Processing : DownloadProgress()

    data class Queued(
        val position: Int? = null
    ) : DownloadProgress()

    /**
     * Only reason is required; phase and message default to null.
     */
    data class Failed(
        val reason: Int,
        val phase: DownloadPhase? = null,
        val message: String? = null
    ) : DownloadProgress()

    object Completed : DownloadProgress()
    object Cancelled : DownloadProgress()

    data class InProgress(
        val bytesDownloaded: Long,
        val totalBytes: Long,
        val etaInMilliseconds: Long,
        val downloadedBytesPerSecond: Long,
        val phase: DownloadPhase = DownloadPhase.DOWNLOADING
    ) : DownloadProgress()
}
