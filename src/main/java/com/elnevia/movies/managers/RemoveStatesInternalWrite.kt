/*
 * Deletes the DownloadState row for each given id inside one Realm write and appends to removedIds
 * only the ids whose row existed, so the caller can tell which deletions took effect.
 */
package com.elnevia.movies.managers

import com.elnevia.movies.entities.DownloadState
import io.realm.kotlin.MutableRealm

private class RemoveStatesInternalWrite(
    private val ids: Collection<String>,
    private val removedIds: MutableList<String>,
) : (MutableRealm) -> Unit {
    override fun invoke(realm: MutableRealm) {
        ids.forEach { id ->
            realm.query(DownloadState::class, "id == $0", id).first().find()
                ?.let {
                    realm.delete(it)
                    // A duplicate id is recorded once, because the second lookup no longer finds
                    // the deleted row.
                    removedIds += id
                }
        }
    }
}
