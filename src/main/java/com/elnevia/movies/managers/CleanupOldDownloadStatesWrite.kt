/*
 * A Realm write that deletes every download state with status COMPLETED or FAILED whose
 * lastUpdated is earlier than the given cutoff, and reports their ids to the caller.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm

internal class CleanupOldDownloadStatesWrite(
    private val thirtyDaysAgo: Long,
    private val deletedIds: MutableList<String>
) : Function1<MutableRealm, Unit> {
    override fun invoke(realm: MutableRealm) {
        val oldCompletedFailed = realm.query(
            DownloadState::class,
            "(downloadStatus == $0 OR downloadStatus == $1) AND lastUpdated < $2",
            "COMPLETED",
            "FAILED",
            thirtyDaysAgo
        ).find()
        // The ids are read before delete because deleted objects can no longer be accessed. The
        // list is appended to and never cleared, so entries that were already in it stay.
        deletedIds.addAll(oldCompletedFailed.map { it.id })
        realm.delete(oldCompletedFailed)
    }
}
