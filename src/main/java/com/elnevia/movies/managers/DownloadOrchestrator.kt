/*
 * Wraps the callback-based enqueue calls of DownloadedContentManager with an external-storage
 * check, user toasts and, for movies only, an analytics event and a background server record of
 * the download start. The retry functions read the last chosen quality and format from
 * DownloadStateManager, increase the retry count, find the matching file and enqueue it again.
 * They turn the enqueue callbacks into suspend calls through suspendCancellableCoroutine on the
 * Main dispatcher. An episode retry whose reloaded episode has no matching file asks the API for
 * the episode's file data. Retries report through Result<Int>, carrying the new request id or the
 * failure as an exception, instead of throwing.
 */
package com.elnevia.movies.managers

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.R
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.EpisodeFileDataResponse
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import com.tonyodev.fetch2.Error
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Orchestrates download operations
 * Handles download enqueuing, retry logic, and analytics tracking
 */
class DownloadOrchestrator(
    private val context: Context,
    private val downloadedContentManager: DownloadedContentManager,
    private val downloadStateManager: DownloadStateManager
) {

    companion object {
        private const val TAG = "DownloadOrchestrator"
    }

    /**
     * Enqueue movie download with analytics tracking
     */
    fun enqueueMovieDownload(
        movie: Movie,
        movieFile: ContentResolution,
        downloadLocation: DownloadLocation,
        onSuccess: (Int) -> Unit,
        onFailure: (Int, Int, String) -> Unit
    ) {
        Log.d(TAG, "enqueueMovieDownload - Start. MovieID: ${movie.movieID}, FileID: ${movieFile.fileID}, Format: ${movieFile.format}")
        
        // When storage is not mounted, this returns before enqueueing and reports the failure as
        // DownloadedContentManager does, with request id -1.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(context, R.string.cantDetectExternalStorageLabel, Toast.LENGTH_LONG).show()
            // Error.FILE_NOT_FOUND is the Fetch2 error code, passed as its int value so onFailure
            // receives (requestId, errorCode, message) on both paths.
            onFailure(-1, Error.FILE_NOT_FOUND.value, "External storage not available")
            return
        }

        // On success, the analytics event and the server record run before onSuccess, so they
        // happen even if the caller's callback throws. On failure, only a log line, a toast and
        // onFailure run.
        downloadedContentManager.enqueueDownload(
            movie = movie,
            movieFile = movieFile,
            downloadLocation = downloadLocation,
            onDownloadEnqueued = { requestId ->
                // Track analytics
                AnalyticsUtility.getInstance(context).logEvent("download_content", Bundle().apply {
                    // The event carries only the movie name and the file format. Episodes log no
                    // analytics event.
                    putString("movie_name", movie.movieName)
                    putString("file_format", movieFile.format)
                })

                // Record download start
                recordMovieDownloadStart(movie.movieID, movieFile.fileID, movieFile.format)

                onSuccess(requestId)
                Log.d(TAG, "Movie download enqueued with ID: $requestId")
            },
            onDownloadFailed = { requestId, error, message ->
                Log.e(TAG, "Movie download failed: $requestId, Error: $error, Msg: $message")
                Toast.makeText(context, "Download failed: $message", Toast.LENGTH_LONG).show()
                onFailure(requestId, error.value, message)
            }
        )
    }

    /**
     * Enqueue episode download
     */
    fun enqueueEpisodeDownload(
        episode: Episode,
        episodeFile: ContentResolution,
        downloadLocation: DownloadLocation,
        onSuccess: (Int) -> Unit,
        onFailure: (Int, Int, String) -> Unit
    ) {
        Log.d(TAG, "enqueueEpisodeDownload - Start. EpisodeID: ${episode.episodeID}, FileID: ${episodeFile.fileID}")
        
        // Same storage guard as the movie path, but with a literal message instead of the string
        // resource.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(context, "External storage not available", Toast.LENGTH_LONG).show()
            onFailure(-1, Error.FILE_NOT_FOUND.value, "External storage not available")
            return
        }

        // Unlike the movie path, a successful enqueue here only toasts and calls onSuccess. There
        // is no analytics event and no record-download request.
        downloadedContentManager.enqueueEpisodeDownload(
            episode = episode,
            episodeFile = episodeFile,
            downloadLocation = downloadLocation,
            onDownloadEnqueued = { requestId ->
                Toast.makeText(context, "Episode download started", Toast.LENGTH_SHORT).show()
                onSuccess(requestId)
                Log.d(TAG, "Episode download enqueued with ID: $requestId")
            },
            onDownloadFailed = { requestId, error, message ->
                Log.e(TAG, "Episode download failed: $requestId, Error: $error, Msg: $message, FileID: ${episodeFile.fileID}, Quality: ${episodeFile.quality}, Format: ${episodeFile.format}")
                // Show user-friendly error message
                Toast.makeText(context, "Episode download failed: $message", Toast.LENGTH_LONG).show()
                onFailure(requestId, error.value, message)
            }
        )
    }

    /**
     * Retry movie download with previous settings
     * Returns Result<Int> with the new download request ID on success
     */
    suspend fun retryMovieDownload(
        movie: Movie,
        downloadLocation: DownloadLocation
    ): Result<Int> = withContext(Dispatchers.IO) {
        // The outer catch logs and wraps any exception from the state lookup, the retry-count
        // update or the file search. The inner try below returns enqueue failures without logging
        // them.
        try {
            // Get previous download settings
            val downloadState = downloadStateManager.getMovieDownloadState(movie.movieID)
            
            val selectedQuality = downloadState?.selectedQuality
            val selectedFormat = downloadState?.selectedFormat
            
            // Both values must be present and non-empty. A state with quality "720p" but a null
            // format gives this failure, and so does a movie with no saved state.
            if (selectedQuality.isNullOrEmpty() || selectedFormat.isNullOrEmpty()) {
                return@withContext Result.failure(
                    IllegalStateException("No previous download settings found. Please select quality manually.")
                )
            }
            
            // Increment retry count
            val downloadId = DownloadState.generateIdForMovie(movie.movieID)
            // The retry count rises before the file match, so a retry that then fails because the
            // quality is missing still counts as a retry.
            downloadStateManager.incrementRetryCount(downloadId)
            
            // Find matching file
            val movieFile = movie.movieFiles.find { 
                // A file matches only when both quality and format are exactly equal, and the
                // first such file in movieFiles is used.
                it.quality == selectedQuality && it.format == selectedFormat 
            }
            
            if (movieFile == null) {
                return@withContext Result.failure(
                    IllegalStateException("Previous quality ($selectedQuality $selectedFormat) not available. Please select quality manually.")
                )
            }

            // Retry download using previously selected quality
            val requestId = try {
                // Suspends until one of the enqueue callbacks fires. A failure arrives as an
                // IllegalStateException holding only the callback's message.
                enqueueMovieDownloadAwait(movie, movieFile, downloadLocation)
            } catch (e: Exception) {
                return@withContext Result.failure(e)
            }

            Result.success(requestId)
        } catch (e: Exception) {
            Log.e(TAG, "Error retrying movie download", e)
            Result.failure(e)
        }
    }

    /**
     * Retry episode download with previous settings
     * Returns Result<Int> with the new download request ID on success
     */
    suspend fun retryEpisodeDownload(
        episode: Episode,
        episodeManager: EpisodeManager,
        downloadLocation: DownloadLocation
    ): Result<Int> = withContext(Dispatchers.IO) {
        try {
            // Get previous download settings
            val downloadState = downloadStateManager.getEpisodeDownloadState(episode.episodeID)
            
            val selectedQuality = downloadState?.selectedQuality
            val selectedFormat = downloadState?.selectedFormat
            
            if (selectedQuality.isNullOrEmpty() || selectedFormat.isNullOrEmpty()) {
                return@withContext Result.failure(
                    IllegalStateException("No previous download settings found. Please select quality manually.")
                )
            }
            
            // Increment retry count
            if (downloadState != null) {
                // Uses the stored state's own id rather than generating one. The null check always
                // passes here, because a null state would already have failed the quality check
                // above.
                downloadStateManager.incrementRetryCount(downloadState.id)
            }
            
            // Reload episode from the manager
            val currentEpisode = episodeManager.fromID(episode.episodeID)
            val availableFiles = currentEpisode?.episodeFiles?.toList()

            // Find matching file
            var episodeFile = availableFiles?.find {
                it.quality == selectedQuality && it.format == selectedFormat
            }

            // If we don't have the file locally, fetch from API
            if (episodeFile == null) {
                // Reached only when no local file matches. The fetch returns a Result and does not
                // throw for HTTP or parse errors.
                val filesResult = fetchEpisodeFilesFromApi(episode.episodeID)
                val error = filesResult.exceptionOrNull()
                if (error != null) {
                    Log.e(TAG, "Failed to fetch episode file data for retry", error)
                    // This block runs on Dispatchers.IO, so the toast is shown on Main.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            context,
                            error.message ?: "Failed to load episode files",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@withContext Result.failure(error)
                }

                // A missing list becomes empty, so the search below finds nothing and the retry
                // fails with the "not available anymore" message.
                val files = filesResult.getOrNull().orEmpty()
                episodeFile = files.find {
                    it.quality == selectedQuality && it.format == selectedFormat
                }

                if (episodeFile == null) {
                    return@withContext Result.failure(
                        IllegalStateException("Previous quality ($selectedQuality $selectedFormat) not available anymore. Please re-select quality.")
                    )
                }
            }

            // Retry download using previously selected quality
            val requestId = try {
                enqueueEpisodeDownloadAwait(episode, episodeFile, downloadLocation)
            } catch (e: Exception) {
                return@withContext Result.failure(e)
            }

            Result.success(requestId)
        } catch (e: Exception) {
            Log.e(TAG, "Error retrying episode download", e)
            Result.failure(e)
        }
    }

    /**
     * Record download start on server
     */
    private fun recordMovieDownloadStart(movieID: Int, fileID: Int, format: String) {
        // Fire-and-forget: the caller is never told whether the server accepted the record, and
        // every outcome is only logged.
        Log.d(TAG, "Attempting to record download start for movieID: $movieID, fileID: $fileID, format: $format")

        // A file id of 0 or below skips the request entirely, so no server record is made for such
        // files.
        if (fileID <= 0) {
            Log.e(TAG, "Cannot record download: Invalid fileID ($fileID).")
            return
        }

        // Launched in GlobalScope, so the request is tied to no screen or lifecycle and keeps
        // running after the caller is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val reqString = ApiRequestParameters("record-download", context)
                    .put("movieID", movieID)
                    .put("fileID", fileID)
                    .put("format", format)
                    .build()

                val requestBody = reqString.toRequestBody("application/json".toMediaTypeOrNull())
                // execute() blocks its thread, which is why the request runs on the IO dispatcher.
                val response = ApiClient.apiService.recordDownload(requestBody).execute()

                if (response.isSuccessful) {
                    Log.i(TAG, "Successfully recorded download start for movieID: $movieID, fileID: $fileID")
                } else {
                    // The error body can be read only once; a null body is logged as "Unknown
                    // error".
                    val errorBody = response.errorBody()?.string() ?: "Unknown error"
                    Log.e(TAG, "Failed to record download start. Code: ${response.code()}, Error: $errorBody")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Network error recording download start: ${e.message}", e)
            }
        }
    }

    /**
     * Switches to Main because enqueueMovieDownload shows toasts. The isActive guards ignore a
     * callback that arrives after cancellation or after the continuation was already resumed. The
     * request id and error code of a failure are dropped; only the message reaches the thrown
     * exception.
     */
    private suspend fun enqueueMovieDownloadAwait(
        movie: Movie,
        movieFile: ContentResolution,
        downloadLocation: DownloadLocation
    ): Int = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont ->
            enqueueMovieDownload(
                movie = movie,
                movieFile = movieFile,
                downloadLocation = downloadLocation,
                onSuccess = { requestId ->
                    if (cont.isActive) cont.resume(requestId)
                },
                onFailure = { _, _, errorMessage ->
                    if (cont.isActive) cont.resumeWithException(IllegalStateException(errorMessage))
                }
            )
        }
    }

    /**
     * Episode counterpart of the movie bridge above, with the same Main switch, isActive guards
     * and message-only failure.
     */
    private suspend fun enqueueEpisodeDownloadAwait(
        episode: Episode,
        episodeFile: ContentResolution,
        downloadLocation: DownloadLocation
    ): Int = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont ->
            enqueueEpisodeDownload(
                episode = episode,
                episodeFile = episodeFile,
                downloadLocation = downloadLocation,
                onSuccess = { requestId ->
                    if (cont.isActive) cont.resume(requestId)
                },
                onFailure = { _, _, errorMessage ->
                    if (cont.isActive) cont.resumeWithException(IllegalStateException(errorMessage))
                }
            )
        }
    }

    /**
     * Resumes with a Result in every case and never resumes with an exception. Cancelling the
     * coroutine cancels the Retrofit call, and call.enqueue is asynchronous, so no thread blocks
     * while waiting.
     */
    internal suspend fun fetchEpisodeFilesFromApi(episodeId: Int): Result<List<ContentResolution>> =
        suspendCancellableCoroutine { cont ->
            val params = ApiRequestParameters("get-episode-file-data", context)
                .put("episodeID", episodeId)
                .build()

            val requestBody = params.toRequestBody("application/json".toMediaTypeOrNull())
            val call = ApiClient.apiService.getEpisodeFileData(requestBody)
            cont.invokeOnCancellation { call.cancel() }

            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // After cancellation the continuation must not be resumed, so late responses
                    // are ignored.
                    if (!cont.isActive) return
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val json = response.body()!!.string()
                            val parsed = ElneViaUtility.parseBasicResponse(json.toByteArray())
                            // If the parsed value is not a LinkedTreeMap, the cast throws a
                            // ClassCastException, which the catch turns into Result.failure.
                            val response = EpisodeFileDataResponse.fromJSON(parsed as LinkedTreeMap<*, *>)
                            // Only the first series in the response is used. An empty series list,
                            // or a series without files, gives a successful empty list.
                            val series = response.series.firstOrNull()
                            val files = series?.files.orEmpty()
                            cont.resume(Result.success(files))
                        } catch (e: Throwable) {
                            cont.resume(Result.failure(e))
                        }
                    } else {
                        // Covers both non-2xx codes and a 2xx response with no body. For example,
                        // a 404 gives "Failed to load episode files (HTTP 404)".
                        cont.resume(Result.failure(IllegalStateException("Failed to load episode files (HTTP ${response.code()})")))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (!cont.isActive) return
                    // Network or transport errors, such as a timeout, reach the caller as a failed
                    // Result rather than an exception.
                    cont.resume(Result.failure(t))
                }
            })
        }
}
