/*
 * This coroutine body creates or updates the Realm download state for one series episode, then
 * passes the stored result to the manager. It opens the default Realm and runs a
 * CreateOrUpdateEpisodeDownloadStateWrite, which fills a shared Ref with a detached copy of the
 * row. The Ref is read only after realm.write returns. Exceptions are logged and not rethrown, and
 * the Realm is closed on every path.
 */
package com.elnevia.movies.managers

import android.util.Log
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class CreateOrUpdateEpisodeDownloadStateCoroutine(
    private val seriesID: Int,
    private val episodeID: Int,
    private val manager: DownloadStateManager,
    private val downloadID: Long,
    private val downloadStatus: String,
    private val progress: Float,
    private val downloadedBytes: Long,
    private val totalBytes: Long,
    private val errorCode: Int,
    private val downloadPath: String,
    private val downloadLocationUri: String,
    private val selectedQuality: String,
    private val selectedFormat: String,
    private val attemptedUrlCount: Int,
    private val totalAvailableUrlCount: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This id is the key the write uses both to find an existing row and to create a new one.
        val id = DownloadState.generateIdForEpisode(seriesID, episodeID)
        val realm = ElneViaUtility.defaultRealm()
        try {
            // The Ref is shared with the write. It is filled inside the transaction and read here
            // once the transaction has committed.
            val updatedState = Ref.ObjectRef<DownloadState?>().apply {
                realm.write(
                    CreateOrUpdateEpisodeDownloadStateWrite(
                        id = id,
                        updatedState = this,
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
                        seriesID = seriesID,
                        episodeID = episodeID
                    )
                )

                // The state flow is updated only when the write produced a copy, which means a
                // null element leaves the flow as it was.
                element?.let { manager.updateStateFlow(id, it) }
            }
            Log.d(manager.TAG, "Created/updated download state for episode $episodeID")
        } catch (e: Exception) {
            // A failed write ends up here. It is only logged, so the caller sees no error and the
            // manager's state flow is not updated.
            Log.e(manager.TAG, "Error creating/updating download state for episode $episodeID", e)
        } finally {
            // Closing in finally releases this Realm instance whether the write succeeded or
            // threw.
            realm.close()
        }
    }
}
