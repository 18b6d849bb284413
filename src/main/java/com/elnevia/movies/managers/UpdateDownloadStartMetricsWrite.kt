/*
 * Records when a download began on one DownloadState inside a Realm write, refreshes lastUpdated
 * and returns a detached copy through the shared ObjectRef.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class UpdateDownloadStartMetricsWrite(
    private val id: String,
    private val startTimestamp: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            if (managed.downloadStartedTimestamp == 0L) {
                managed.downloadStartedTimestamp = startTimestamp
            }
            managed.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(managed)
        }
}
