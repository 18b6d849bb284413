/*
 * Downloads one file per movie or episode through a Fetch instance and records each download's
 * progress in an optional DownloadStateManager. An enqueue call first clears any earlier state for
 * the same content ID. It then builds a sanitized file name and a target path in either a chosen
 * directory or the app's own Downloads folder. Next it enqueues a Fetch Request that requests the
 * first link and carries every link in its extras. When Fetch accepts the request, the code stores
 * a QUEUED state and starts DownloadService. The query and removal methods work on that stored
 * state and on the Fetch entry whose ID it holds, so downloadStateManager has to be assigned
 * before use; while it is null, nothing is recorded and every lookup reports no download.
 */
package com.elnevia.movies.managers

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.DownloadedContent
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.model.DownloadLocation
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Extras
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * DownloadedContentManager - Downloads a single file per movie or episode
 * 
 * - User can pause/resume downloads
 * - Download state is tracked through downloadStateManager
 */
class DownloadedContentManager(private val ctx: Context) {
    /**
     * Every read and write of state goes through this nullable reference with ?., so leaving it
     * null silently turns state writes into no-ops and makes every lookup return null, false or an
     * empty list.
     */
    var downloadStateManager: DownloadStateManager? = null
    /**
     * Taken once from FetchManager when the manager is constructed; every enqueue, pause, resume,
     * cancel and delete below goes to this one instance.
     */
    private val fetch: Fetch = FetchManager.getFetch()
    private val TAG = "DownloadedContentManager"

    /**
     * Order of work: remove any old state for the movie, choose a link and a path, enqueue with
     * Fetch, then record state and start the service inside the success callback. onDownloadFailed
     * receives -1 as the id whenever it fails before any Request is handed to Fetch.
     */
    fun enqueueDownload(
        movie: Movie,
        movieFile: ContentResolution,
        downloadLocation: DownloadLocation,
        onDownloadEnqueued: (downloadId: Int) -> Unit,
        onDownloadFailed: (fetchId: Int, error: Error, errorMessage: String) -> Unit
    ) {
        Log.d(TAG, "enqueueDownload - Start, MovieID: ${movie.movieID}")
        
        // Clean up any existing downloads for this movie
        cleanupExistingDownloadsForMovie(movie.movieID)
        
        // The whole list is kept so it can be written into the request extras, although only its
        // first element is actually requested.
        val downloadLinks = movieFile.downloadLinks.toList() 
        // This check runs after the cleanup, so an empty link list still removes the movie's
        // previous state and any active Fetch job.
        if (downloadLinks.isEmpty()) {
            onDownloadFailed(
                -1,
                Error.UNKNOWN,
                "No valid download link found."
            )
            return
        }
        
        // With links A, B and C, Fetch requests A, while "A|||B|||C" and currentUrlIndex "0" go
        // into the extras for code that reads them later.
        val urlString = downloadLinks.first()

        val actualFileExtension = extensionFromUrl(urlString)
        // For a movie named "Heat" and a link ending in "heat.mp4", this gives "Heat.mp4". A link
        // with no dot in its last segment gives "Heat.", with an empty extension.
        val customFileName = "${movie.movieName}.${actualFileExtension}"
        // Each of the characters : \ / * ? | < > becomes an underscore, so "Alien:
        // Resurrection.mkv" turns into "Alien_ Resurrection.mkv". No other characters are changed.
        val sanitizedFileName = customFileName.replace(Regex("[:\\\\/*?|<>]"), "_") // Basic sanitization

        // A custom directory is used only when the location is not DEFAULT and it has a path.
        // Otherwise the app-specific Downloads directory is used.
        val filePath = if (downloadLocation != DownloadLocation.DEFAULT && downloadLocation.path != null) {
            // Custom directory selected
            val customDir = File(downloadLocation.path)
            if (!customDir.exists()) {
                // The result of mkdirs is ignored; if the directory cannot be created, the problem
                // only shows up later, when Fetch tries to write the file.
                customDir.mkdirs() // Attempt to create if it doesn't exist
            }
            File(customDir, sanitizedFileName).absolutePath
        } else {
            // Default location
            val externalFilesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            // getExternalFilesDir returns null when shared storage is not available; in that case
            // no request is built and the caller gets -1 with FILE_NOT_FOUND.
            if (externalFilesDir == null) {
                onDownloadFailed(-1, Error.FILE_NOT_FOUND, "External storage not available")
                return
            }
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            File(externalFilesDir, sanitizedFileName).absolutePath
        }


        // HIGH priority and NetworkType.ALL let this download run on any connection, ahead of
        // lower-priority requests.
        val request = Request(urlString, filePath).apply {
            priority = Priority.HIGH
            networkType = NetworkType.ALL
            // downloadLocationPath is stored as an empty string when no custom path exists,
            // because Extras holds only string values.
            extras = Extras(
                mapOf(
                    "movieId" to movie.movieID.toString(),
                    "downloadLinks" to downloadLinks.joinToString("|||"),
                    "currentUrlIndex" to "0",
                    "fileName" to sanitizedFileName,
                    "downloadLocationPath" to (downloadLocation.path ?: "") // Pass custom path if any
                )
            )
        }

        Log.d(TAG, "enqueueDownload - Calling fetch.enqueue(), MovieID: ${movie.movieID}")
        // Fetch reports through one of two callbacks. The success callback receives the updated
        // request, and its id is the key used for state, the service and later pause, resume or
        // delete calls.
        fetch.enqueue(request, { updatedRequest ->
            Log.d(TAG, "fetch.enqueue - Success, Download ID: ${updatedRequest.id}, MovieID: ${movie.movieID}")
            // The caller is told about the enqueue before the QUEUED state is written. That write
            // is joined inside runBlocking, so DownloadService starts only after the state has
            // been stored.
            onDownloadEnqueued(updatedRequest.id)
            
            // No state is recorded when downloadStateManager is null, so later lookups for this
            // movie find nothing. attemptedUrlCount 1 of totalAvailableUrlCount 3 means the first of three
            // links is in use.
            runBlocking { downloadStateManager?.createOrUpdateMovieDownloadState(
                movieId = movie.movieID,
                downloadId = updatedRequest.id.toLong(),
                status = "QUEUED",
                downloadPath = updatedRequest.file,
                downloadLocationUri = downloadLocation.path, // Store custom path as string or null
                selectedQuality = movieFile.quality,
                selectedFormat = movieFile.format,
                attemptedUrlCount = 1,
                totalAvailableUrlCount = downloadLinks.size
            )?.join() }
            
            // Start service to handle this download
            com.elnevia.movies.background.DownloadService.start(ctx, updatedRequest.id)
        }, { error ->
            Log.e(TAG, "fetch.enqueue - Error: ${error.name}, MovieID: ${movie.movieID}")
            // Unlike the early failures above, this one passes the id of the Request that Fetch
            // rejected.
            onDownloadFailed(request.id, error, error.name)
        })
        Log.d(TAG, "enqueueDownload - End, MovieID: ${movie.movieID}")
    }

    /**
     * Works like enqueueDownload, except that the file name is built from the season and episode
     * numbers and the extras and state are keyed by episode and series IDs.
     */
    fun enqueueEpisodeDownload(
        episode: Episode,
        episodeFile: ContentResolution,
        downloadLocation: DownloadLocation,
        onDownloadEnqueued: (downloadId: Int) -> Unit,
        onDownloadFailed: (fetchId: Int, error: Error, errorMessage: String) -> Unit
    ) {
        Log.d(TAG, "enqueueEpisodeDownload - Start, EpisodeID: ${episode.episodeID}")
        
        // Clean up any existing downloads for this episode with the same episode ID
        cleanupExistingDownloadsForEpisode(episode.episodeID)
        
        val downloadLinks = episodeFile.downloadLinks.toList() 
        if (downloadLinks.isEmpty()) {
            onDownloadFailed(
                -1,
                Error.UNKNOWN,
                "No valid download link found."
            )
            return
        }
        
        val urlString = downloadLinks.first()

        val actualFileExtension = extensionFromUrl(urlString)
        
        // Create filename with episode info (episode name limited in length)
        val episodeInfo = "S${episode.seasonNumber.toString().padStart(2, '0')}E${episode.episodeNumber.toString().padStart(2, '0')}"
        // Season 1, episode 3, "Pilot" and an mkv link give "S01E03_Pilot.mkv". padStart only
        // pads, so numbers of 100 or more are kept whole.
        val shortEpisodeName = episode.episodeName.take(100) // Limit episode name length
        val customFileName = "${episodeInfo}_${shortEpisodeName}.${actualFileExtension}"
        val sanitizedFileName = customFileName.replace(Regex("[:\\\\/*?|<>]"), "_") // Basic sanitization
        
        // Warn when the filename is very long
        if (sanitizedFileName.length > 200) {
            // The name is still used as it is. "S01E03_" plus at most 100 name characters plus the
            // dot comes to 108, so the total passes 200 only with an extension longer than 92
            // characters or very long season or episode numbers.
            Log.w(TAG, "Episode filename is very long (${sanitizedFileName.length} chars), might cause issues")
        }
        
        val filePath = if (downloadLocation != DownloadLocation.DEFAULT && downloadLocation.path != null) {
            // Custom directory selected
            val customDir = File(downloadLocation.path)
            if (!customDir.exists()) {
                customDir.mkdirs() // Attempt to create if it doesn't exist
            }
            File(customDir, sanitizedFileName).absolutePath
        } else {
            // Default location
            val externalFilesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (externalFilesDir == null) {
                onDownloadFailed(-1, Error.FILE_NOT_FOUND, "External storage not available")
                return
            }
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            File(externalFilesDir, sanitizedFileName).absolutePath
        }

        val request = Request(urlString, filePath).apply {
            priority = Priority.HIGH
            networkType = NetworkType.ALL
            // Compared with movies, the extras carry seriesId as well, so later handlers can
            // connect the file to its series.
            extras = Extras(
                mapOf(
                    "episodeId" to episode.episodeID.toString(),
                    "seriesId" to episode.seriesID.toString(),
                    "downloadLinks" to downloadLinks.joinToString("|||"),
                    "currentUrlIndex" to "0",
                    "fileName" to sanitizedFileName,
                    "downloadLocationPath" to (downloadLocation.path ?: "") // Pass custom path if any
                )
            )
        }

        Log.d(TAG, "enqueueEpisodeDownload - Calling fetch.enqueue(), EpisodeID: ${episode.episodeID}")
        fetch.enqueue(request, { updatedRequest ->
            Log.d(TAG, "fetch.enqueue - Success, Download ID: ${updatedRequest.id}, EpisodeID: ${episode.episodeID}")
            onDownloadEnqueued(updatedRequest.id)
            
            // The state write is joined inside runBlocking, so the thread running this callback
            // waits until it finishes and DownloadService is started only afterwards.
            runBlocking { downloadStateManager?.createOrUpdateEpisodeDownloadState(
                seriesId = episode.seriesID,
                episodeId = episode.episodeID,
                downloadId = updatedRequest.id.toLong(),
                status = "QUEUED",
                downloadPath = updatedRequest.file,
                downloadLocationUri = downloadLocation.path, // Store custom path as string or null
                selectedQuality = episodeFile.quality,
                selectedFormat = episodeFile.format,
                attemptedUrlCount = 1,
                totalAvailableUrlCount = downloadLinks.size
            )?.join() }
            
            // Start service to handle this download
            com.elnevia.movies.background.DownloadService.start(ctx, updatedRequest.id)
        }, { error ->
            Log.e(TAG, "fetch.enqueue - Error: ${error.name}, EpisodeID: ${episode.episodeID}")
            onDownloadFailed(request.id, error, error.name)
        })
        Log.d(TAG, "enqueueEpisodeDownload - End, EpisodeID: ${episode.episodeID}")
    }

    /**
     * Clean up any existing downloads for episodes with the same episode ID
     */
    private fun cleanupExistingDownloadsForEpisode(episodeId: Int) {
        // Any exception is logged and swallowed, so a failed cleanup never stops the new enqueue
        // from going ahead.
        try {
            val existingState = downloadStateManager?.getEpisodeDownloadState(episodeId)
            if (existingState != null) {
                // Check if this download is still active
                val activeStates = listOf("QUEUED", "DOWNLOADING", "PAUSED")
                // Only a QUEUED, DOWNLOADING or PAUSED record still has a live Fetch job to
                // delete. For COMPLETED or any other status, only the stored state is removed
                // below, and the Fetch entry and the file stay in place.
                if (existingState.downloadStatus in activeStates) {
                    val downloadId = existingState.downloadID.toInt()
                    Log.d(TAG, "cleanupExistingDownloadsForEpisode: Found existing download for episodeId: $episodeId, downloadId: $downloadId")
                    fetch.delete(listOf(downloadId))
                    Log.d(TAG, "cleanupExistingDownloadsForEpisode: Called fetch.delete for ID: $downloadId")
                }
                
                // Clean up the state; done before the new state is written
                runBlocking { downloadStateManager?.removeStates(listOf(existingState.id)) }
                // The old state is removed whatever its status, which leaves the content ID free
                // for the state that enqueue writes next.
                Log.d(TAG, "cleanupExistingDownloadsForEpisode: Cleaned up state for episodeId: $episodeId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in cleanupExistingDownloadsForEpisode for episodeId $episodeId: ${e.message}", e)
        }
    }

    /**
     * Clean up any existing downloads for movies with the same movie ID
     */
    private fun cleanupExistingDownloadsForMovie(movieId: Int) {
        // Same steps as the episode cleanup, keyed by movie ID.
        try {
            val existingState = downloadStateManager?.getMovieDownloadState(movieId)
            if (existingState != null) {
                // Check if this download is still active
                val activeStates = listOf("QUEUED", "DOWNLOADING", "PAUSED")
                if (existingState.downloadStatus in activeStates) {
                    val downloadId = existingState.downloadID.toInt()
                    Log.d(TAG, "cleanupExistingDownloadsForMovie: Found existing download for movieId: $movieId, downloadId: $downloadId")
                    fetch.delete(listOf(downloadId))
                    Log.d(TAG, "cleanupExistingDownloadsForMovie: Called fetch.delete for ID: $downloadId")
                }
                
                // Clean up the state; done before the new state is written
                runBlocking { downloadStateManager?.removeStates(listOf(existingState.id)) }
                Log.d(TAG, "cleanupExistingDownloadsForMovie: Cleaned up state for movieId: $movieId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in cleanupExistingDownloadsForMovie for movieId $movieId: ${e.message}", e)
        }
    }

    fun pauseDownload(downloadId: Int) {
        // Only the Fetch job is paused; no state is written here.
        fetch.pause(downloadId)
    }

    fun resumeDownload(downloadId: Int) {
        fetch.resume(downloadId)
    }

    /**
     * A cancelled job stays in Fetch, and its stored state is not touched here. deleteDownload and
     * the remove methods are what clear those.
     */
    fun cancelDownload(downloadId: Int) {
        // Cancel the download in Fetch
        fetch.cancel(downloadId)
        Log.d(TAG, "cancelDownload: Cancelled download $downloadId. Service will check for active downloads.")
    }

    /**
     * Returns a path only for a COMPLETED state with a non-empty path. Unlike isMovieDownloaded,
     * it does not check that the file still exists.
     */
    fun getMovieDownloadPath(id: Int): String? {
        val movieDownloadState = downloadStateManager?.getMovieDownloadState(id)
        return if (movieDownloadState != null && movieDownloadState.downloadStatus == "COMPLETED" && movieDownloadState.downloadPath.isNotEmpty()) {
            movieDownloadState.downloadPath
        } else {
            null
        }
    }

    /**
     * Turns Fetch's callback lookup into a suspending call that resumes once getDownload answers.
     * An ID that Fetch does not know returns Status.NONE.
     */
    suspend fun Fetch.getDownloadStatus(downloadId: Int): Status = suspendCancellableCoroutine { continuation ->
        getDownload(downloadId) { download ->
            val status = download?.status ?: Status.NONE
            continuation.resume(status)
        }
        continuation.invokeOnCancellation {
            // Nothing to release on cancellation
        }
    }

    /**
     * Same rule as getMovieDownloadPath: only a COMPLETED state with a non-empty path is returned,
     * and the file itself is not checked.
     */
    fun getEpisodeDownloadPath(id: Int): String? {
        val episodeDownloadState = downloadStateManager?.getEpisodeDownloadState(id)
        return if (episodeDownloadState != null && episodeDownloadState.downloadStatus == "COMPLETED" && episodeDownloadState.downloadPath.isNotEmpty()) {
            episodeDownloadState.downloadPath
        } else {
            null
        }
    }

    /**
     * The answer comes from the current value of the state manager's flow under the generated
     * movie key, not from the status strings used for episodes.
     */
    suspend fun isMovieBeingDownloaded(id: Int): Boolean = withContext(Dispatchers.IO){
        val downloadStateMovieId = DownloadState.generateIdForMovie(id)
        return@withContext downloadStateManager?.isDownloadingFlow(downloadStateMovieId)?.value ?: false
    }

    suspend fun isEpisodeBeingDownloaded(id: Int): Boolean = withContext(Dispatchers.IO) {
        val episodeDownloadState = downloadStateManager?.getEpisodeDownloadState(id)
        // If there is no state, the value checked is null, which is not in the list, so the result
        // is false.
        return@withContext episodeDownloadState?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
    }

    fun isMovieDownloaded(id: Int): Boolean {
        val movieDownloadState = downloadStateManager?.getMovieDownloadState(id)
        // A COMPLETED state alone is not enough. The file also has to exist and be readable, so a
        // file deleted outside the app makes this return false.
        if (movieDownloadState != null && movieDownloadState.downloadStatus == "COMPLETED" && movieDownloadState.downloadPath.isNotEmpty()) {
            // Check if the file actually exists at the path
            val file = File(movieDownloadState.downloadPath)
            Log.d(TAG, "isMovieDownloaded - MovieID: $id - File exists: ${file.exists()}, Can read: ${file.canRead()}")
            return file.exists() && file.canRead()
        }
        return false
    }

    fun isEpisodeDownloaded(id: Int): Boolean {
        val episodeDownloadState = downloadStateManager?.getEpisodeDownloadState(id)
        // Same checks as isMovieDownloaded, without the log line.
        if (episodeDownloadState != null && episodeDownloadState.downloadStatus == "COMPLETED" && episodeDownloadState.downloadPath.isNotEmpty()) {
            val file = File(episodeDownloadState.downloadPath)
            return file.exists() && file.canRead()
        }
        return false
    }

    /**
     * Deletes the download file and its Fetch entry.
     */
    fun deleteDownload(downloadId: Int) {
        // Works only on the Fetch side; any stored state that points at this ID stays until a
        // removal method clears it.
        fetch.delete(downloadId)
        Log.d(TAG, "deleteDownload: Deleted download with ID $downloadId")
    }


    /**
     * Removes a downloaded movie completely (state, file, and Fetch entry).
     */
    fun removeDownloadForMovie(movieId: Int) {
        // The state is read first because it holds both the Fetch ID and the file path that the
        // following steps need. Any exception ends the method after logging, so the later steps
        // may not run.
        try {
            val movieDownloadState = downloadStateManager?.getMovieDownloadState(movieId)
            if (movieDownloadState == null) {
                Log.d(TAG, "removeDownloadForMovie: No download state found for movieId: $movieId")
                return
            }

            // In enqueue, IDs are stored from Fetch's Int ids through toLong, so toInt gives the
            // original value back.
            val downloadId = movieDownloadState.downloadID.toInt()
            val path = movieDownloadState.downloadPath

            // Delete from Fetch
            fetch.delete(downloadId)
            Log.d(TAG, "removeDownloadForMovie: Fetch delete called for download ID: $downloadId for movieId: $movieId")

            // Delete file if path exists
            if (path.isNotBlank()) {
                // This inner try means that a failure while deleting the file still lets the state
                // removal below run.
                try {
                    val file = File(path)
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, "removeDownloadForMovie: Deleted file: $path")
                        } else {
                            Log.w(TAG, "removeDownloadForMovie: Failed to delete file: $path")
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "removeDownloadForMovie: Exception while deleting file $path: ${e.message}", e)
                }
            }

            // Remove stored download state
            downloadStateManager?.removeDownloadState(movieDownloadState.id)
            Log.d(TAG, "removeDownloadForMovie: Removed download state for movieId: $movieId")

            Log.d(TAG, "removeDownloadForMovie: Service will check for active downloads and stop if needed.")

        } catch (e: Exception) {
            Log.e(TAG, "removeDownloadForMovie: Error for movieId $movieId: ${e.message}", e)
        }
    }

    /**
     * Removes a downloaded episode completely (state, file, and Fetch entry).
     */
    fun removeDownloadForEpisode(id: Int) {
        // Same steps as removeDownloadForMovie, with Fetch delete called through its list form.
        try {
            val episodeDownloadState = downloadStateManager?.getEpisodeDownloadState(id)
            if (episodeDownloadState == null) {
                Log.d(TAG, "removeDownloadForEpisode: No download state found for episodeId: $id")
                return
            }

            val downloadId = episodeDownloadState.downloadID.toInt()
            val path = episodeDownloadState.downloadPath

            // Delete from Fetch
            fetch.delete(listOf(downloadId))
            Log.d(TAG, "removeDownloadForEpisode: Fetch delete called for download ID: $downloadId for episodeId: $id")

            // Delete file if path exists
            if (path.isNotBlank()) {
                try {
                    val file = File(path)
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, "removeDownloadForEpisode: Deleted file: $path")
                        } else {
                            Log.w(TAG, "removeDownloadForEpisode: Failed to delete file: $path")
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "removeDownloadForEpisode: Exception while deleting file $path: ${e.message}", e)
                }
            }

            // Remove stored download state
            downloadStateManager?.removeDownloadState(episodeDownloadState.id)
            Log.d(TAG, "removeDownloadForEpisode: Removed download state for episodeId: $id")

            Log.d(TAG, "removeDownloadForEpisode: Service will check for active downloads and stop if needed.")

        } catch (e: Exception) {
            Log.e(TAG, "removeDownloadForEpisode: Error for episodeId $id: ${e.message}", e)
        }
    }

    /**
     * Delete download by episode ID
     */
    fun deleteDownloadByEpisodeID(episodeID: Int) {
        // Unlike removeDownloadForEpisode, this does not delete the file at the stored path
        // itself; only the Fetch entry and the stored state are cleared.
        try {
            val episodeDownloadState = downloadStateManager?.getEpisodeDownloadState(episodeID)
            if (episodeDownloadState != null) {
                val downloadId = episodeDownloadState.downloadID.toInt()
                Log.d(TAG, "deleteDownloadByEpisodeID: Found download state for episode $episodeID with downloadId $downloadId")
                
                // Delete from Fetch
                fetch.delete(downloadId)
                
                // Remove stored download state
                downloadStateManager?.removeDownloadState(episodeDownloadState.id)
                
                Log.d(TAG, "deleteDownloadByEpisodeID: Successfully deleted download for episode $episodeID")
            } else {
                Log.w(TAG, "deleteDownloadByEpisodeID: No download state found for episode $episodeID")
            }
        } catch (e: Exception) {
            Log.e(TAG, "deleteDownloadByEpisodeID: Error deleting download for episode $episodeID: ${e.message}", e)
        }
    }

    /**
     * Gets all completed movie downloads; currently always returns an empty list
     */
    fun getAllCompletedMovieDownloads(): List<Int> {
        return emptyList()
    }

    /**
     * Movie downloads as the older DownloadedContent records that DownloadedMoviesScreen lists.
     */
    fun getAllMovieDownloads(): List<DownloadedContent> {
        // Built from a snapshot of the current flow value, so later state changes are not seen.
        // Both id and downloadID are set to the Fetch download ID, and completed is true only for
        // COMPLETED.
        return downloadStateManager?.downloadStatesFlow?.value?.values
            ?.filter { it.contentType == "movie" }
            ?.map { state ->
                DownloadedContent().apply {
                    id = state.downloadID
                    downloadID = state.downloadID
                    movieID = state.movieID
                    downloadPath = state.downloadPath
                    completed = state.downloadStatus == "COMPLETED"
                    downloadLocationUri = state.downloadLocationUri
                }
            } ?: emptyList()
    }

    fun cleanup() {
    }

    private fun extensionFromUrl(url: String): String =
        (Uri.parse(url).lastPathSegment ?: "").substringAfterLast('.', "")
}
