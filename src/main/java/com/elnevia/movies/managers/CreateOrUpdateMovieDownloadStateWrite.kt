/*
 * A Realm write that creates or updates the download state row for one movie, keyed by id. For an
 * existing row, it overwrites the download fields and stamps the current time. Otherwise it builds
 * a new row marked with contentType "movie" and the movieID, then stores it. Whichever branch
 * runs, a detached copy of the stored row is placed in the shared Ref for the caller to read after
 * the transaction.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

internal class CreateOrUpdateMovieDownloadStateWrite(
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
    private val movieID: Int
) : Function1<MutableRealm, Unit> {
    override fun invoke(realm: MutableRealm) {
        // When no row matches this id, find() returns null and a new row is created.
        val existingState =
            realm.query(DownloadState::class, "id == $0", id).first().find()

        // An update leaves id, contentType and movieID untouched. A movieID given for an existing
        // row is therefore ignored.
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
            // The content type and movie id are set here only, at creation.
            newDownloadState.contentType = "movie"
            newDownloadState.movieID = movieID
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
            // The managed object returned by copyToRealm becomes state, so the copy below reads
            // the stored row and not the unmanaged draft.
            realm.copyToRealm(newDownloadState)
        }

        // The detached copy outlives the transaction, so the caller can read it after realm.write
        // returns.
        updatedState.element = realm.copyFromRealm(state)
    }
}
