/*
 * A Realm write block that adds one to the retry count of one download state and stamps the retry
 * and update times. It must run inside a Realm write transaction, and the caller reads the result
 * from updatedState afterwards.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

import kotlin.jvm.internal.Ref

internal class IncrementRetryCountWrite(
    private val id: String,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : (MutableRealm) -> Unit? {
    override fun invoke(realm: MutableRealm): Unit? {
        // Looks the row up by id; if no row exists, updatedState is left untouched and null is
        // returned, so the caller can tell that nothing changed.
        val state = realm.query<DownloadState>("id == $0", id).first().find()
        if (state != null) {
            state.retryCount += 1
            state.lastRetryTimestamp = System.currentTimeMillis()
            state.lastUpdated = System.currentTimeMillis()
            // The copy is detached, so the caller can still read it after the transaction closes.
            updatedState.element = realm.copyFromRealm(state)
            return Unit
        }
        return null
    }
}
