/*
 * A Realm write that creates or updates the download state row for one series episode, keyed by
 * id. If the row exists, its download fields are overwritten and lastUpdated is refreshed.
 * Otherwise a new row is built, tagged with contentType "episode" and the series and episode ids,
 * and then stored. In both cases a detached copy of the stored row goes into the shared Ref, which
 * the caller reads after the write commits.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

internal class CreateOrUpdateEpisodeDownloadStateWrite(
    private val id: String,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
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
    private val totalAvailableUrlCount: Int,
    private val seriesID: Int,
    private val episodeID: Int
) : Function1<MutableRealm, Unit> {
    override fun invoke(realm: MutableRealm) {
        // first().find() returns null when no row has this id, and that selects the create branch
        // below.
        val existingState =
            realm.query(DownloadState::class, "id == $0", id).first().find()

        // An existing row keeps its id, contentType, seriesID and episodeID. Only the download
        // fields and lastUpdated change, so seriesID and episodeID passed here have no effect on
        // an update.
        val state = if (existingState != null) {
            existingState.downloadID = downloadID
            existingState.downloadStatus = downloadStatus
            existingState.progress = progress
            existingState.downloadedBytes = downloadedBytes
            existingState.totalBytes = totalBytes
            existingState.errorCode = errorCode
            existingState.downloadPath = downloadPath
            existingState.downloadLocationUri = downloadLocationUri
            existingState.selectedQuality = selectedQuality
            existingState.selectedFormat = selectedFormat
            existingState.attemptedUrlCount = attemptedUrlCount
            existingState.totalAvailableUrlCount = totalAvailableUrlCount
            existingState.lastUpdated = System.currentTimeMillis()
            existingState
        } else {
            val newDownloadState = DownloadState()
            newDownloadState.id = id
            // contentType and the owning series and episode ids are written only when the row is
            // first created.
            newDownloadState.contentType = "episode"
            newDownloadState.seriesID = seriesID
            newDownloadState.episodeID = episodeID
            newDownloadState.downloadID = downloadID
            newDownloadState.downloadStatus = downloadStatus
            newDownloadState.progress = progress
            newDownloadState.downloadedBytes = downloadedBytes
            newDownloadState.totalBytes = totalBytes
            newDownloadState.errorCode = errorCode
            newDownloadState.downloadPath = downloadPath
            newDownloadState.downloadLocationUri = downloadLocationUri
            newDownloadState.selectedQuality = selectedQuality
            newDownloadState.selectedFormat = selectedFormat
            newDownloadState.attemptedUrlCount = attemptedUrlCount
            newDownloadState.totalAvailableUrlCount = totalAvailableUrlCount
            newDownloadState.lastUpdated = System.currentTimeMillis()
            // copyToRealm returns the managed object, so state refers to the stored row in both
            // branches.
            realm.copyToRealm(newDownloadState)
        }

        // The unmanaged copy stays readable after the transaction closes, and that is what lets
        // the caller use it outside the write.
        updatedState.element = realm.copyFromRealm(state)
    }
}
