/*
 * Sets the current phase of one DownloadState inside a Realm write, refreshes lastUpdated and
 * passes a detached copy back through the ObjectRef; an unknown id writes nothing and yields null.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

private class UpdateDownloadPhaseWrite(
    private val id: String,
    private val phase: String,
    private val updatedState: Ref.ObjectRef<DownloadState?>,
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? =
        realm.query(DownloadState::class, "id == $0", id).first().find()?.let { managed ->
            managed.currentPhase = phase
            managed.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(managed)
        }
}
