/*
 * A Realm write block that marks one download state FAILED and sets only the error code; the
 * message, phase, URL and error timestamp keep whatever values they already had. It returns Unit
 * and fills updatedState when the id exists, and null otherwise.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

import kotlin.jvm.internal.Ref

internal class MarkAsFailedWrite(
    private val id: String,
    private val errorCode: Int,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? {
        val state = realm.query<DownloadState>("id == $0", id).first().find()
        if (state != null) {
            state.downloadStatus = "FAILED"
            state.errorCode = errorCode
            state.lastUpdated = System.currentTimeMillis()
            // The copy is detached, so the caller can read it after the transaction ends.
            updatedState.element = realm.copyFromRealm(state)
            return Unit
        }
        return null
    }
}
