/*
 * Listens to Fetch download events and turns each one into updates on the owning DownloadService.
 * Those updates are a per-download progress value, the persisted episode or movie download state
 * in downloadStateManager, and the notification and foreground status. Most callbacks resolve an
 * episode id and a movie id from the download. Episode state is touched only if a record exists,
 * while movie state is addressed through DownloadState.generateIdForMovie. Terminal outcomes clear
 * the shared downloadProgressFlows and progressThrottleMap entries, remove the download from fetch
 * and then call stopSelfIfNoActiveDownloads. Errors first walk a "|||"-separated URL list kept in
 * the download's extras, re-enqueueing under a new id before a failure is final.
 */
package com.elnevia.movies.background

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.DownloadProgress
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import java.io.File

/**
 * Holds no state of its own; every callback reads and writes the service's shared maps, its fetch
 * instance and its downloadStateManager, so all bookkeeping lives in DownloadService.
 */
class DownloadServiceFetchListener(private val downloadService: DownloadService) : FetchListener {

    override fun onAdded(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onAdded: id ${download.id}, status ${download.status}")
        // The progress value is set before any persisted state, so observers see Requesting even
        // when no episode or movie record exists for this download.
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Requesting
        val episodeID = downloadService.getEpisodeIdFromDownload(download)
        episodeID?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.updateDownloadPhase(it.id, "REQUESTING")
            }
        }
        val movieId = downloadService.getMovieIdFromDownload(download)
        movieId?.let { id ->
            val movieDownloadId = DownloadState.generateIdForMovie(id)
            // Movie updates are keyed by the generated movie download id without first checking
            // that a movie record exists.
            downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "REQUESTING")
        }
        downloadService.updateNotificationForDownload(download)
        downloadService.ensureServiceInForegroundForDownload(download.id, "download added to queue")
    }

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        val tag = downloadService.TAG
        Log.d(tag, "onQueued: id ${download.id}, waitingNet: $waitingOnNetwork, status: ${download.status}, error: ${download.error}")
        // Network waiting and plain queuing map to different progress values and phases; only the
        // plain-queued branch asks the service to stay in the foreground.
        if (waitingOnNetwork) {
            downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.WaitingForNetwork
            val episodeId = downloadService.getEpisodeIdFromDownload(download)
            episodeId?.let {
                downloadService.downloadStateManager.getEpisodeDownloadState(it)?.let { downloadService.downloadStateManager.updateDownloadPhase(it.id, "WAITING_NETWORK") }
            }
            val movieId = downloadService.getMovieIdFromDownload(download)
            movieId?.let { id ->
                val movieDownloadId = DownloadState.generateIdForMovie(id)
                downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "WAITING_NETWORK")
            }
        } else {
            downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Queued()
            val episodeId = downloadService.getEpisodeIdFromDownload(download)
            episodeId?.let {
                downloadService.downloadStateManager.getEpisodeDownloadState(it)?.let { downloadService.downloadStateManager.updateDownloadPhase(it.id, "QUEUING") }
            }
            val movieId = downloadService.getMovieIdFromDownload(download)
            movieId?.let { id ->
                val movieDownloadId = DownloadState.generateIdForMovie(id)
                downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "QUEUING")
            }
            downloadService.ensureServiceInForegroundForDownload(download.id, "download queued and ready")
        }
        downloadService.updateNotificationForDownload(download)
    }

    override fun onCompleted(download: Download) {
        Log.i(downloadService.TAG, "onCompleted: downloadId: ${download.id}")
        downloadService.updateNotificationForDownload(download)
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Completed

        // One timestamp is shared by the episode and movie metrics so both report the same
        // completion time.
        val completionTime = System.currentTimeMillis()
        val episodeIdForDb = downloadService.getEpisodeIdFromDownload(download)
        episodeIdForDb?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let { state ->
                val totalDuration = if (state.downloadStartedTimestamp > 0) completionTime - state.downloadStartedTimestamp else 0L
                // Bytes per second, guarded against a zero duration. Example: a start at 10_000 ms
                // and completion at 30_000 ms give 20_000 ms; 50_000_000 total bytes give
                // 50_000_000 * 1000 / 20_000 = 2_500_000 B/s.
                val avgSpeed = if (totalDuration > 0) (state.totalBytes * 1000L) / totalDuration else 0L
                downloadService.downloadStateManager.updateCompletionMetrics(
                    id = state.id,
                    completedTimestamp = completionTime,
                    totalDuration = totalDuration,
                    averageSpeed = avgSpeed,
                    pausedDuration = state.pausedDurationMillis,
                    networkWaitTime = state.networkWaitTimeMillis
                )
                // Completion is marked only after the metrics are written for the same record.
                downloadService.downloadStateManager.markAsCompleted(state.id)
            }
        }

        val movieIdForDb = downloadService.getMovieIdFromDownload(download)
        movieIdForDb?.let { mId ->
            val persistentDownloadId = DownloadState.generateIdForMovie(mId)
            // The movie record is looked up by movie id but written through the generated
            // persistent id computed above.
            downloadService.downloadStateManager.getMovieDownloadState(mId)?.let { state ->
                val totalDuration = if (state.downloadStartedTimestamp > 0) completionTime - state.downloadStartedTimestamp else 0L
                val avgSpeed = if (totalDuration > 0) (state.totalBytes * 1000L) / totalDuration else 0L
                downloadService.downloadStateManager.updateCompletionMetrics(
                    id = persistentDownloadId,
                    completedTimestamp = completionTime,
                    totalDuration = totalDuration,
                    averageSpeed = avgSpeed,
                    pausedDuration = state.pausedDurationMillis,
                    networkWaitTime = state.networkWaitTimeMillis
                )
                downloadService.downloadStateManager.markAsCompleted(persistentDownloadId)
            }
        }

        // The two in-memory entries for this id are dropped so the maps do not keep finished
        // downloads, and the Fetch record is removed; stopSelfIfNoActiveDownloads runs last, after
        // every removal.
        downloadService.downloadProgressFlows.remove(download.id)
        downloadService.progressThrottleMap.remove(download.id)
        downloadService.fetch.remove(download.id)
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * A failure becomes final only when no fallback is attempted or the fallback gives up
     * synchronously; otherwise the retry path owns the outcome.
     */
    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        Log.e(downloadService.TAG, "onError: downloadId: ${download.id}, Error: $error (${error.value}), Throwable: ${throwable?.message}, URL: ${download.url}")
        
        // Only try alternate URLs for errors that could be fixed by trying a different URL
        // Don't retry for disk space, file system, or permission errors as they won't be fixed by URL change
        val shouldTryAlternateUrl = shouldAttemptUrlFallback(error)
        
        if (shouldTryAlternateUrl) {
            // Try alternate URL if available
            if (attemptUrlFallback(download, error, throwable)) {
                return // Don't mark as failed yet, we're trying alternate URL
            }
        } else {
            Log.w(downloadService.TAG, "Skipping URL fallback for error type: $error - this is not a network/server issue")
        }
        
        // If no alternate URL or fallback failed, mark as permanently failed
        val urlsString = download.extras.map["downloadLinks"] as? String
        val currentIndexString = download.extras.map["currentUrlIndex"] as? String
        // With no URL list the total counts as 1. Example: "a|||b|||c" with currentUrlIndex "2"
        // gives totalUrls 3 and attemptedCount 3.
        val totalUrls = urlsString?.split("|||")?.size ?: 1
        val attemptedCount = (currentIndexString?.toIntOrNull() ?: 0) + 1
        
        markDownloadAsFinallyFailed(download, error, throwable, attemptedCount, totalUrls)
    }
    
    /**
     * Determines if we should attempt URL fallback for this error type
     * Only network-related and server-related errors should trigger URL fallback
     */
    private fun shouldAttemptUrlFallback(error: Error): Boolean {
        // Every error value not listed below, including unknown ones, leads to a fallback attempt.
        return when (error) {
            // Don't retry for these errors - they won't be fixed by trying another URL
            Error.NO_STORAGE_SPACE,           // No storage space available - device issue
            Error.FILE_NOT_CREATED,           // File creation failed
            Error.WRITE_PERMISSION_DENIED,    // Storage permission issue
            Error.ENQUEUE_NOT_SUCCESSFUL,     // Fetch library setup issue
            Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST,
            Error.REQUEST_WITH_ID_ALREADY_EXIST,
            Error.ENQUEUED_REQUESTS_ARE_NOT_DISTINCT,
            Error.FILE_NOT_FOUND,             // Local file system issue - can't be fixed by changing URL
            Error.NO_NETWORK_CONNECTION       // Network connectivity issue - should wait, not try alternate URLs
                -> false
            
            // For any other errors, attempt URL fallback
            else -> true
        }
    }
    
    /**
     * Attempts to use an alternate URL if one is available.
     * Returns true if alternate URL was found and download was re-enqueued, false otherwise.
     */
    private fun attemptUrlFallback(download: Download, error: Error, throwable: Throwable?): Boolean {
        // Both extras are stored as strings; a download enqueued without either of them never
        // falls back.
        val urlsString = download.extras.map["downloadLinks"] as? String
        val currentIndexString = download.extras.map["currentUrlIndex"] as? String
        
        if (urlsString.isNullOrEmpty() || currentIndexString.isNullOrEmpty()) {
            return false
        }
        
        val alternateUrls = urlsString.split("|||")
        // An unparsable index counts as the first URL.
        val currentIndex = currentIndexString.toIntOrNull() ?: 0
        
        // Check if there are more alternate URLs to try
        if (currentIndex >= alternateUrls.size - 1) {
            return false
        }
        
        // Try next URL
        val nextIndex = currentIndex + 1
        val nextUrl = alternateUrls[nextIndex]
        Log.i(downloadService.TAG, "URL fallback: Trying alternate URL ${nextIndex + 1} of ${alternateUrls.size} for download ${download.id}")
        Log.i(downloadService.TAG, "Previous URL failed: ${downloadService.extractDomain(download.url)}, Next URL: ${downloadService.extractDomain(nextUrl)}")
        
        // Get the file name and path
        val fileName = download.extras.map["fileName"] as? String ?: download.file.substringAfterLast('/')
        val downloadLocationPath = download.extras.map["downloadLocationPath"] as? String
        // When a location path is stored, the target is rebuilt there; otherwise the failed
        // download's own file path is reused.
        val newPath = if (!downloadLocationPath.isNullOrEmpty()) {
            File(downloadLocationPath, fileName).absolutePath
        } else {
            download.file
        }
        
        // Create new request with alternate URL
        val alternateRequest = Request(nextUrl, newPath).apply {
            priority = Priority.HIGH
            networkType = NetworkType.ALL
            // Update extras with new current index
            val updatedExtras = download.extras.map.toMutableMap().apply {
                put("currentUrlIndex", nextIndex.toString())
            }
            extras = Extras(updatedExtras)
        }
        
        // Remove current download and enqueue alternate
        downloadService.fetch.remove(download.id)
        // Enqueue reports back asynchronously. Success rewrites the stored state with the new id,
        // and failure marks the original download finally failed, counting the URL just tried.
        downloadService.fetch.enqueue(alternateRequest, 
            Func<Request> { updatedRequest ->
                val newDownloadId = updatedRequest.id
                val oldDownloadId = download.id
                
                Log.i(downloadService.TAG, "URL fallback successful: Re-enqueued with new download ID $newDownloadId (was $oldDownloadId), alternate URL ${nextIndex + 1}")
                
                // Update DownloadState with new download ID
                updateDownloadStateWithNewId(download, updatedRequest.id, nextIndex + 1, alternateUrls.size)
            },
            Func<Error> { newError ->
                Log.e(downloadService.TAG, "URL fallback failed: Could not enqueue alternate URL: ${newError.name}")
                // Mark as finally failed if can't enqueue alternate
                markDownloadAsFinallyFailed(download, error, throwable, nextIndex + 1, alternateUrls.size)
            }
        )
        
        // True is returned before the enqueue result is known, so onError returns without marking
        // a failure.
        return true
    }
    
    /**
     * Re-points the stored episode or movie record at the replacement download id. Progress and
     * downloaded bytes are reset to zero, while status, total size, paths, quality and format
     * carry over. Example: moving from index 0 to 1 of 3 URLs stores attemptedUrlCount 2 and
     * totalAvailableUrlCount 3. Records that do not exist are skipped.
     */
    private fun updateDownloadStateWithNewId(oldDownload: Download, newDownloadId: Int, attemptedUrlCount: Int, totalAvailableUrlCount: Int) {
        // Update episode download state
        val episodeId = downloadService.getEpisodeIdFromDownload(oldDownload)
        episodeId?.let { episodeIdValue ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeIdValue)?.let { oldState ->
                downloadService.downloadStateManager.createOrUpdateEpisodeDownloadState(
                    seriesId = oldState.seriesID,
                    episodeId = episodeIdValue,
                    downloadId = newDownloadId.toLong(),
                    status = oldState.downloadStatus,
                    progress = 0f,
                    downloadedBytes = 0L,
                    totalBytes = oldState.totalBytes,
                    downloadPath = oldState.downloadPath,
                    downloadLocationUri = oldState.downloadLocationUri,
                    selectedQuality = oldState.selectedQuality,
                    selectedFormat = oldState.selectedFormat,
                    attemptedUrlCount = attemptedUrlCount,
                    totalAvailableUrlCount = totalAvailableUrlCount
                )
                Log.d(downloadService.TAG, "Updated episode $episodeIdValue DownloadState with new download ID: $newDownloadId")
            }
        }
        
        // Update movie download state
        val movieId = downloadService.getMovieIdFromDownload(oldDownload)
        movieId?.let { movieIdValue ->
            downloadService.downloadStateManager.getMovieDownloadState(movieIdValue)?.let { oldState ->
                downloadService.downloadStateManager.createOrUpdateMovieDownloadState(
                    movieId = movieIdValue,
                    downloadId = newDownloadId.toLong(),
                    status = oldState.downloadStatus,
                    progress = 0f,
                    downloadedBytes = 0L,
                    totalBytes = oldState.totalBytes,
                    downloadPath = oldState.downloadPath,
                    downloadLocationUri = oldState.downloadLocationUri,
                    selectedQuality = oldState.selectedQuality,
                    selectedFormat = oldState.selectedFormat,
                    attemptedUrlCount = attemptedUrlCount,
                    totalAvailableUrlCount = totalAvailableUrlCount
                )
                Log.d(downloadService.TAG, "Updated movie $movieIdValue DownloadState with new download ID: $newDownloadId")
            }
        }
    }
    
    /**
     * Runs from onError or from the fallback enqueue-failure callback. It updates the
     * notification, publishes Failed, writes error details and then a FAILED status to the stored
     * records, and finally does the same in-memory and Fetch cleanup as completion.
     */
    private fun markDownloadAsFinallyFailed(download: Download, error: Error, throwable: Throwable?, attemptedUrlCount: Int, totalAvailableUrlCount: Int) {
        Log.e(downloadService.TAG, "Download ${download.id} finally failed after trying $attemptedUrlCount of $totalAvailableUrlCount URLs")
        // Error downloads still need notifications
        downloadService.updateNotificationForDownload(download)
        
        // Generate user-friendly error message
        val userFriendlyError = if (attemptedUrlCount > 1) {
            downloadService.generateUserFriendlyErrorMessage(error, throwable, download) + " (tried $attemptedUrlCount of $totalAvailableUrlCount sources)"
        } else {
            downloadService.generateUserFriendlyErrorMessage(error, throwable, download)
        }
        
        val errorTimestamp = System.currentTimeMillis()
        // Only the domain of the failing URL is stored, as produced by extractDomain.
        val currentUrlDomain = downloadService.extractDomain(download.url)
        
        // Failed is written before the flow is removed from downloadProgressFlows at the end of
        // this method.
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Failed(reason = error.value, message = userFriendlyError)
        
        val episodeIdForDb = downloadService.getEpisodeIdFromDownload(download)
        episodeIdForDb?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let { downloadState ->
                downloadService.downloadStateManager.markAsFailedWithDetails(
                    id = downloadState.id,
                    errorCode = error.value,
                    errorMessage = userFriendlyError,
                    errorPhase = downloadState.currentPhase,
                    errorUrl = currentUrlDomain,
                    errorTimestamp = errorTimestamp
                )
                // After the detailed failure record, the status is rewritten as "FAILED". The
                // existing downloadID, progress and byte counts are kept, and the attempt counts
                // are added.
                downloadService.downloadStateManager.createOrUpdateEpisodeDownloadState(
                    seriesId = downloadState.seriesID,
                    episodeId = episodeId,
                    downloadId = downloadState.downloadID,
                    status = "FAILED",
                    progress = downloadState.progress,
                    downloadedBytes = downloadState.downloadedBytes,
                    totalBytes = downloadState.totalBytes,
                    errorCode = error.value,
                    downloadPath = downloadState.downloadPath,
                    downloadLocationUri = downloadState.downloadLocationUri,
                    selectedQuality = downloadState.selectedQuality,
                    selectedFormat = downloadState.selectedFormat,
                    attemptedUrlCount = attemptedUrlCount,
                    totalAvailableUrlCount = totalAvailableUrlCount
                )
            }
        }
        val movieIdForDb = downloadService.getMovieIdFromDownload(download)
        movieIdForDb?.let { mId ->
            val persistentDownloadId = DownloadState.generateIdForMovie(mId)
            downloadService.downloadStateManager.getMovieDownloadState(mId)?.let { movieState ->
                downloadService.downloadStateManager.markAsFailedWithDetails(
                    id = persistentDownloadId,
                    errorCode = error.value,
                    errorMessage = userFriendlyError,
                    errorPhase = movieState.currentPhase,
                    errorUrl = currentUrlDomain,
                    errorTimestamp = errorTimestamp
                )
                // The movie record gets the same two-step update, keyed by the generated id for
                // the details and by movie id for the status rewrite.
                downloadService.downloadStateManager.createOrUpdateMovieDownloadState(
                    movieId = mId,
                    downloadId = movieState.downloadID,
                    status = "FAILED",
                    progress = movieState.progress,
                    downloadedBytes = movieState.downloadedBytes,
                    totalBytes = movieState.totalBytes,
                    errorCode = error.value,
                    downloadPath = movieState.downloadPath,
                    downloadLocationUri = movieState.downloadLocationUri,
                    selectedQuality = movieState.selectedQuality,
                    selectedFormat = movieState.selectedFormat,
                    attemptedUrlCount = attemptedUrlCount,
                    totalAvailableUrlCount = totalAvailableUrlCount
                )
            }
        }
        // Same cleanup order as in onCompleted: in-memory entries, then the Fetch record, then the
        // stop check.
        downloadService.downloadProgressFlows.remove(download.id)
        downloadService.progressThrottleMap.remove(download.id)
        downloadService.fetch.remove(download.id)
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * Work runs only when at least PROGRESS_THROTTLE_MS has passed since the last accepted update
     * for this id. A missing entry counts as 0, so the first callback always passes. Example: with
     * a 500 ms throttle and a last update at 1000, a callback at 1300 is skipped and one at 1500
     * passes.
     */
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - (downloadService.progressThrottleMap[download.id] ?: 0L) >= downloadService.PROGRESS_THROTTLE_MS) {
            // The time is stored before the updates, so the next callback is measured from this
            // one.
            downloadService.progressThrottleMap[download.id] = currentTime
            downloadService.updateNotificationForDownload(download)
            val progressFlow = downloadService.getOrCreateProgressFlow(download.id)

            progressFlow.value = DownloadProgress.InProgress(
                bytesDownloaded = download.downloaded,
                totalBytes = download.total,
                etaInMilliseconds = etaInMilliSeconds,
                downloadedBytesPerSecond = downloadedBytesPerSecond
            )
            // The fraction is in 0..1 and falls back to 0 when the total size is unknown or
            // non-positive. Example: 25 MB of 100 MB gives 0.25.
            val progressVal = if (download.total > 0) (download.downloaded.toFloat() / download.total.toFloat()) else 0f
            downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
                downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let { downloadState ->
                    downloadService.downloadStateManager.updateDownloadProgress(downloadState.id, progressVal, download.downloaded, download.total)
                    // The current speed is passed on each accepted update; how the peak is kept is
                    // up to updatePeakSpeed.
                    downloadService.downloadStateManager.updatePeakSpeed(downloadState.id, downloadedBytesPerSecond)
                }
            }
            downloadService.getMovieIdFromDownload(download)?.let { movieId ->
                val movieProgress = if (download.total > 0) (download.downloaded.toFloat() / download.total.toFloat()) else 0f
                val movieDownloadId = DownloadState.generateIdForMovie(movieId)
                downloadService.downloadStateManager.updateDownloadProgress(movieDownloadId, movieProgress, download.downloaded, download.total)
                downloadService.downloadStateManager.updatePeakSpeed(movieDownloadId, downloadedBytesPerSecond)
            }
        }
    }

    override fun onPaused(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onPaused: downloadId: ${download.id}")
        downloadService.updateNotificationForDownload(download)
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Paused
        
        // The pause time is recorded before the paused status; onResumed later reads
        // lastPauseTimestamp to measure the gap.
        val pauseTimestamp = System.currentTimeMillis()
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.recordPauseEvent(it.id, pauseTimestamp)
                downloadService.downloadStateManager.markAsPaused(it.id)
            }
        }
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            downloadService.downloadStateManager.recordPauseEvent(movieDownloadId, pauseTimestamp)
            downloadService.downloadStateManager.markAsPaused(movieDownloadId)
        }
        // A paused download may leave the service with nothing to run, so the stop check follows.
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * The service is moved back to the foreground before the notification is refreshed for the
     * resumed download.
     */
    override fun onResumed(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onResumed: downloadId: ${download.id}")
        downloadService.ensureServiceInForegroundForDownload(download.id, "download resumed")
        downloadService.updateNotificationForDownload(download)
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.InProgress(
            bytesDownloaded = download.downloaded,
            totalBytes = download.total,
            etaInMilliseconds = download.etaInMilliSeconds,
            downloadedBytesPerSecond = download.downloadedBytesPerSecond
        )
        
        val resumeTimestamp = System.currentTimeMillis()
        // Same 0..1 fraction as in onProgress; the Float is divided by the Long total directly.
        val progressVal = if (download.total > 0) download.downloaded.toFloat() / download.total else 0f
        
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let { state ->
                // Handle resume from different states
                if (state.currentPhase == "WAITING_NETWORK" && state.lastPauseTimestamp > 0) {
                    // Resume from WAITING_NETWORK - account for network wait time
                    val waitDuration = resumeTimestamp - state.lastPauseTimestamp
                    // If the stored phase is WAITING_NETWORK, the gap since lastPauseTimestamp
                    // counts as network wait. Example: a pause at 5000 and a resume at 8000 add
                    // 3000 ms.
                    downloadService.downloadStateManager.accumulateNetworkWaitTime(state.id, waitDuration)
                } else if (state.lastPauseTimestamp > 0) {
                    // Resume from regular pause
                    val pauseDuration = resumeTimestamp - state.lastPauseTimestamp
                    // Any other recorded pause counts as pause time and raises the pause count;
                    // with lastPauseTimestamp 0, no duration is recorded at all.
                    downloadService.downloadStateManager.recordResumeEvent(state.id, pauseDuration, incrementPauseCount = true)
                }
                
                // The record is rewritten as DOWNLOADING under the current Fetch id and file,
                // passing only these fields.
                downloadService.downloadStateManager.createOrUpdateEpisodeDownloadState(
                    seriesId = state.seriesID, 
                    episodeId = episodeId,
                    downloadId = download.id.toLong(), 
                    status = "DOWNLOADING", 
                    progress = progressVal,
                    downloadedBytes = download.downloaded, 
                    totalBytes = download.total, 
                    downloadPath = download.file
                )
            } ?: Log.w(downloadService.TAG, "Episode download state not found for episode $episodeId during resume")
        }
        
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieProgress = if (download.total > 0) download.downloaded.toFloat() / download.total else 0f
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            
            // Durations are recorded only if a movie record exists, but the DOWNLOADING rewrite
            // below runs regardless, unlike the episode path, which requires a record and logs
            // otherwise.
            downloadService.downloadStateManager.getMovieDownloadState(movieId)?.let { state ->
                // Handle resume from different states
                if (state.currentPhase == "WAITING_NETWORK" && state.lastPauseTimestamp > 0) {
                    // Resume from WAITING_NETWORK - account for network wait time
                    val waitDuration = resumeTimestamp - state.lastPauseTimestamp
                    downloadService.downloadStateManager.accumulateNetworkWaitTime(movieDownloadId, waitDuration)
                } else if (state.lastPauseTimestamp > 0) {
                    // Resume from regular pause
                    val pauseDuration = resumeTimestamp - state.lastPauseTimestamp
                    downloadService.downloadStateManager.recordResumeEvent(movieDownloadId, pauseDuration, incrementPauseCount = true)
                }
            }
            
            downloadService.downloadStateManager.createOrUpdateMovieDownloadState(
                movieId = movieId,
                downloadId = download.id.toLong(),
                status = "DOWNLOADING",
                progress = movieProgress,
                downloadedBytes = download.downloaded,
                totalBytes = download.total,
                downloadPath = download.file
            )
        }
    }

    /**
     * The notification id used here is the download id. Cancelling deletes the stored state
     * entirely, whereas a failure keeps it with a FAILED status.
     */
    override fun onCancelled(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onCancelled: downloadId: ${download.id}")
        // Cancelled downloads must not show notifications - actively cancel any existing notifications
        val notificationManager = downloadService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(download.id)
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Cancelled
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.removeDownloadState(it.id)
            }
        }
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            downloadService.downloadStateManager.removeDownloadState(movieDownloadId)
        }
        downloadService.downloadProgressFlows.remove(download.id)
        downloadService.progressThrottleMap.remove(download.id)
        downloadService.fetch.remove(download.id)
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * Only the notification and in-memory entries are cleared; stored episode or movie state is
     * left unchanged and fetch.remove is not called.
     */
    override fun onRemoved(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onRemoved: downloadId: ${download.id}")
        // Removed downloads must not show notifications - actively cancel any existing notifications
        val notificationManager = downloadService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(download.id)
        downloadService.downloadProgressFlows.remove(download.id)
        downloadService.progressThrottleMap.remove(download.id)
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * Handled the same as onRemoved: the notification and in-memory entries are cleared, and
     * stored state is kept.
     */
    override fun onDeleted(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onDeleted: downloadId: ${download.id}")
        // Deleted downloads must not show notifications - actively cancel any existing notifications
        val notificationManager = downloadService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(download.id)
        downloadService.downloadProgressFlows.remove(download.id)
        downloadService.progressThrottleMap.remove(download.id)
        downloadService.stopSelfIfNoActiveDownloads()
    }

    override fun onWaitingNetwork(download: Download) {
        val tag = downloadService.TAG
        Log.d(tag, "onWaitingNetwork: id ${download.id}, current status: ${download.status}, error: ${download.error}")
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.WaitingForNetwork
        
        // The wait start is stored so the gap can be counted once the download moves on.
        val waitingNetworkTimestamp = System.currentTimeMillis()
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.updateDownloadPhase(it.id, "WAITING_NETWORK")
                downloadService.downloadStateManager.recordNetworkWaitStart(it.id, waitingNetworkTimestamp)
            }
        }
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "WAITING_NETWORK")
            downloadService.downloadStateManager.recordNetworkWaitStart(movieDownloadId, waitingNetworkTimestamp)
        }
        downloadService.updateNotificationForDownload(download)
        // A download waiting on the network may leave the service with nothing to run, so the stop
        // check follows.
        downloadService.stopSelfIfNoActiveDownloads()
    }

    /**
     * Publishes Connecting, Connected and InProgress in one call, so observers of the latest value
     * end on InProgress. The phase is stored as CONNECTING and then CONNECTED.
     */
    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
        val tag = downloadService.TAG
        Log.d(tag, "onStarted: id ${download.id}")
        downloadService.ensureServiceInForegroundForDownload(download.id, "download started")
        
        val connectingTimestamp = System.currentTimeMillis()
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Connecting
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.updateDownloadPhase(it.id, "CONNECTING")
                // This timestamp becomes downloadStartedTimestamp, the base for the duration and
                // average speed computed in onCompleted.
                downloadService.downloadStateManager.updateDownloadStartMetrics(it.id, connectingTimestamp)
            }
        }
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "CONNECTING")
            downloadService.downloadStateManager.updateDownloadStartMetrics(movieDownloadId, connectingTimestamp)
        }
        
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.Connected
        downloadService.getEpisodeIdFromDownload(download)?.let { episodeId ->
            downloadService.downloadStateManager.getEpisodeDownloadState(episodeId)?.let {
                downloadService.downloadStateManager.updateDownloadPhase(it.id, "CONNECTED")
            }
        }
        downloadService.getMovieIdFromDownload(download)?.let { movieId ->
            val movieDownloadId = DownloadState.generateIdForMovie(movieId)
            downloadService.downloadStateManager.updateDownloadPhase(movieDownloadId, "CONNECTED")
        }
        
        downloadService.getOrCreateProgressFlow(download.id).value = DownloadProgress.InProgress(
            bytesDownloaded = download.downloaded, 
            totalBytes = download.total,
            etaInMilliseconds = download.etaInMilliSeconds, 
            downloadedBytesPerSecond = download.downloadedBytesPerSecond
        )
        downloadService.updateNotificationForDownload(download)
    }

    /**
     * Block-level callbacks are left as a no-op.
     */
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
        // Block-level updates are not tracked
    }
}
