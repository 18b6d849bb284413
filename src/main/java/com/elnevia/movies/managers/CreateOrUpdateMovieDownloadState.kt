/*
 * Writes a movie's download state to the default Realm inside one write transaction, then pushes
 * the resulting state into the manager's in-memory state flow under the same id. The write itself
 * is delegated to CreateOrUpdateMovieDownloadStateWrite, which receives every argument plus a
 * reference holder for its result. Failures are logged rather than thrown, so callers cannot tell
 * success from failure.
 */
package com.elnevia.movies.managers

import android.util.Log
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.util.ElneViaUtility
import kotlin.jvm.internal.Ref

/**
 * Creates a new download state for a movie or updates an existing one.
 */
internal suspend fun DownloadStateManager.createOrUpdateMovieDownloadState(
    movieID: Int,
    downloadID: Long,
    downloadStatus: String,
    progress: Float = 0.0f,
    downloadedBytes: Long = 0,
    totalBytes: Long = 0,
    errorCode: Int = 0,
    downloadPath: String = "",
    downloadLocationUri: String = "",
    selectedQuality: String = "",
    selectedFormat: String = "",
    attemptedUrlCount: Int = 0,
    totalAvailableUrlCount: Int = 0
) {
    // The same id keys both the stored record and the state flow entry, which keeps the two in
    // step.
    val id = DownloadState.generateIdForMovie(movieID)
    val realm = ElneViaUtility.defaultRealm()
    try {
        // Use try-finally to ensure realm is always closed
        var downloadState: DownloadState? = null
        // The result leaves the transaction through a Ref holder: whatever the write step leaves
        // in its element becomes downloadState, and null there skips the flow update below.
        realm.write {
            downloadState = Ref.ObjectRef<DownloadState?>().also { ref -> CreateOrUpdateMovieDownloadStateWrite(
                id = id,
                updatedState = ref,
                downloadID = downloadID,
                downloadStatus = downloadStatus,
                progress = progress,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes,
                errorCode = errorCode,
                downloadPath = downloadPath,
                downloadLocationUri = downloadLocationUri,
                selectedQuality = selectedQuality,
                selectedFormat = selectedFormat,
                attemptedUrlCount = attemptedUrlCount,
                totalAvailableUrlCount = totalAvailableUrlCount,
                movieID = movieID
            ).invoke(this) }.element
        }

        // Publish the written state once the transaction has finished
        downloadState?.let { state ->
            updateStateFlow(id, state)
        }
        Log.d(TAG, "Created/updated download state for movie $movieID")
    } catch (e: Exception) {
        // Exceptions from the write or the flow update end here and are swallowed after logging,
        // while the finally block still closes the realm.
        Log.e(TAG, "Error creating/updating download state for movie $movieID", e)
    } finally {
        realm.close()
    }
}
