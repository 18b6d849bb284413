/*
 * A Realm write that adds waitDuration to the networkWaitTimeMillis of one download state, found
 * by id, and refreshes its lastUpdated time.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm
import kotlin.jvm.internal.Ref

internal class AccumulateNetworkWaitTimeWrite(
    private val id: String,
    private val waitDuration: Long,
    private val updatedState: Ref.ObjectRef<DownloadState?>
) : Function1<MutableRealm, Unit?> {
    override fun invoke(realm: MutableRealm): Unit? {
        val state = realm.query(DownloadState::class, "id == $0", id).first().find()
        // When no row has this id, nothing is changed, updatedState keeps its old element and the
        // write returns null. For example, a total of 4000 with a waitDuration of 1500 becomes
        // 5500.
        return state?.run {
            networkWaitTimeMillis += waitDuration
            lastUpdated = System.currentTimeMillis()
            // copyFromRealm gives an unmanaged copy that the caller can still read after the
            // transaction ends.
            updatedState.element = realm.copyFromRealm(this)
        }
    }
}
