/*
 * Keeps the highest speed seen for one DownloadState inside a Realm write, returning a detached
 * copy through the shared ObjectRef only when the stored peak actually rises.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class UpdatePeakSpeedWrite(
    private val id: String,
    private val currentSpeed: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            if (currentSpeed > managed.peakSpeedBytesPerSecond) {
                managed.peakSpeedBytesPerSecond = currentSpeed
                managed.lastUpdated = System.currentTimeMillis()
                updatedState.element = realm.copyFromRealm(managed)
            }
        }
}
