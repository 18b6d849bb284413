/*
 * Stores a progress report for one DownloadState inside a Realm write, refreshes lastUpdated and
 * returns a detached copy through the shared ObjectRef, leaving the ref untouched when the id is
 * absent.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class UpdateDownloadProgressWrite(
    private val id: String,
    private val progress: Float,
    private val downloadedBytes: Long,
    private val totalBytes: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            managed.progress = progress
            managed.downloadedBytes = downloadedBytes
            managed.totalBytes = totalBytes
            // Every progress report forces both status and phase to DOWNLOADING, replacing any
            // value set earlier by UpdateDownloadStatusWrite or UpdateDownloadPhaseWrite.
            managed.downloadStatus = "DOWNLOADING"
            managed.currentPhase = "DOWNLOADING"
            managed.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(managed)
        }
}
