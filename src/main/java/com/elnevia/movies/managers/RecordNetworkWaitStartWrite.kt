/*
 * A Realm write block that records when a network wait started for one download, taking
 * lastPauseTimestamp from the caller and lastUpdated from the clock. On a match it returns Unit
 * and puts a detached copy in updatedState; with no match it returns null.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

import kotlin.jvm.internal.Ref

internal class RecordNetworkWaitStartWrite(
    private val id: String,
    private val waitStartTimestamp: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? {
        val state = realm.query<DownloadState>("id == $0", id).first().find()
        if (state != null) {
            // RecordPauseEventWrite writes this same field, so whichever of the two runs last sets
            // the value.
            state.lastPauseTimestamp = waitStartTimestamp
            state.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(state)
            return Unit
        }
        return null
    }
}
