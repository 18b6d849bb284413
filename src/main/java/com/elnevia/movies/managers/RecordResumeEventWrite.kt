/*
 * Adds one pause interval to a stored DownloadState inside a Realm write, bumps the pause/resume
 * counter when asked, stamps lastUpdated and hands a detached copy back through the shared
 * ObjectRef.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class RecordResumeEventWrite(
    private val id: String,
    private val pauseDuration: Long,
    private val incrementPauseCount: Boolean,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            managed.pausedDurationMillis += pauseDuration
            if (incrementPauseCount) {
                managed.pauseResumeCount++
            }
            managed.lastUpdated = System.currentTimeMillis()
            // The copy stays readable after the transaction closes; if no row has this id, the ref
            // is not touched and invoke returns null.
            updatedState.element = realm.copyFromRealm(managed)
        }
}
