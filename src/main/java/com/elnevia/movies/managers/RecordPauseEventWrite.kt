/*
 * A Realm write block that records a pause time for one download state, found by id, and refreshes
 * lastUpdated. It returns Unit with a detached copy in updatedState when the state is found, and
 * null when it is not.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

import kotlin.jvm.internal.Ref

internal class RecordPauseEventWrite(
    private val id: String,
    private val pauseTimestamp: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? {
        val state = realm.query<DownloadState>("id == $0", id).first().find()
        if (state != null) {
            // Only the timestamp changes here; downloadStatus is left as it was.
            state.lastPauseTimestamp = pauseTimestamp
            state.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(state)
            return Unit
        }
        return null
    }
}
