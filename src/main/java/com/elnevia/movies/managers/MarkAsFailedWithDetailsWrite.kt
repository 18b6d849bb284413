/*
 * A Realm write block that marks one download state FAILED and records the error code, message,
 * phase and URL, along with a timestamp the caller supplies. It must run inside a Realm write
 * transaction. On a match it puts a detached copy in updatedState and returns Unit; otherwise it
 * returns null.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

import kotlin.jvm.internal.Ref

internal class MarkAsFailedWithDetailsWrite(
    private val id: String,
    private val errorCode: Int,
    private val errorMessage: String,
    private val errorPhase: String,
    private val errorUrl: String,
    private val errorTimestamp: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? {
        val state = realm.query<DownloadState>("id == $0", id).first().find()
        if (state != null) {
            state.downloadStatus = "FAILED"
            state.errorCode = errorCode
            state.errorMessage = errorMessage
            state.errorPhase = errorPhase
            state.errorUrl = errorUrl
            // errorTimestamp comes from the caller, while lastUpdated below reads the clock at
            // write time, so the two values can differ.
            state.errorTimestamp = errorTimestamp
            state.lastUpdated = System.currentTimeMillis()
            updatedState.element = realm.copyFromRealm(state)
            return Unit
        }
        // No state has this id, so nothing is written and updatedState keeps its previous value.
        return null
    }
}
