/*
 * Writes the final metrics of a finished download onto one DownloadState inside a Realm write,
 * stamps lastUpdated and returns a detached copy through the shared ObjectRef, or leaves the ref
 * untouched and returns null when the id is absent.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class UpdateCompletionMetricsWrite(
    private val id: String,
    private val completedTimestamp: Long,
    private val totalDuration: Long,
    private val averageSpeed: Long,
    private val pausedDuration: Long,
    private val networkWaitTime: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            managed.downloadCompletedTimestamp = completedTimestamp
            managed.totalDurationMillis = totalDuration
            managed.averageSpeedBytesPerSecond = averageSpeed
            // This replaces the running total that RecordResumeEventWrite adds to, so the caller
            // must pass the full paused time, not the latest interval.
            managed.pausedDurationMillis = pausedDuration
            managed.networkWaitTimeMillis = networkWaitTime
            managed.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(managed)
        }
}
