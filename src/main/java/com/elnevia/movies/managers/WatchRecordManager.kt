/*
 * Stores and reads watch records in the default Realm, opening a fresh Realm instance in each
 * method and closing it in a finally block so none outlives the call. Writes run inside blocking
 * write transactions. Reads return unmanaged copies made with copyFromRealm, which stay usable
 * after the Realm is closed. The optional context is used only when it is handed to MovieManager
 * to pair watched records with their movies.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.Realm
import io.realm.kotlin.UpdatePolicy

class WatchRecordManager(private val ctx: Context? = null) {
    fun saveWatchRecord(record: WatchRecord) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // UpdatePolicy.ALL inserts the record or, when one with the same primary key
                // already exists, overwrites the stored fields with this one's.
                this.copyToRealm(record, updatePolicy = UpdatePolicy.ALL)
            }
        } finally {
            realm.close()
        }
    }

    // Replaces every stored watch record with the given list
    fun synchronizeWatchRecordEntries(list: List<WatchRecord>) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // The delete and the inserts share one transaction, so a failure partway through
                // rolls back and the previous records stay in place.
                this.delete(WatchRecord::class)
                for(record in list)
                    this.copyToRealm(record)
            }
        } finally {
            realm.close()
        }
    }

    fun getWatchRecordForMovie(id: Int): WatchRecord?  {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query(WatchRecord::class, "movieID == $0", id)
            val queryCount = query.count().find()
            // The count check turns an empty result into null; otherwise only the first match is
            // copied, so any further records for the same movie are ignored.
            return if(queryCount > 0) realm.copyFromRealm(query.find().first()) else null
        } finally {
            realm.close()
        }
    }

    fun getWatchRecordForEpisode(id: Int): WatchRecord?  {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Same lookup as getWatchRecordForMovie, but keyed on episodeID.
            val query = realm.query(WatchRecord::class, "episodeID == $0", id)
            val queryCount = query.count().find()
            return if(queryCount > 0) realm.copyFromRealm(query.find().first()) else null
        } finally {
            realm.close()
        }
    }

    fun deleteWatchRecord(id: String) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                val query = this.query(WatchRecord::class, "watchID == $0", id)
                val queryCount = query.count().find()
                // A watchID with no stored record is a no-op rather than an error.
                if (queryCount > 0)
                    this.delete(query.find().first())
            }
        } finally {
            realm.close()
        }
    }

    fun getWatchRecordList() : List<WatchRecord> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query(WatchRecord::class)
            return if (query.count().find() > 0)
                realm.copyFromRealm(query.find())
            else emptyList()
        } finally {
            realm.close()
        }
    }

    fun getWatchedMovies() : List<WatchRecord.WatchedMovieRecord> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Records with a movieID of 0 or below are skipped. A record whose movie MovieManager
            // cannot find is dropped, so the result can be shorter than the match count.
            val query = realm.query(WatchRecord::class, "movieID > 0")
            if (query.count().find() > 0) {
                val watchRecords = realm.copyFromRealm(query.find())
                val watchedMovieRecords = mutableListOf<WatchRecord.WatchedMovieRecord>()
                val movieManager = MovieManager(this.ctx)
                for (watchedRecord in watchRecords) {
                    val movie = movieManager.fromID(watchedRecord.movieID)
                    if (movie != null)
                        watchedMovieRecords.add(WatchRecord.WatchedMovieRecord(movie,watchedRecord))
                }
                return watchedMovieRecords
            } else return emptyList()
        } finally {
            realm.close()
        }
    }

    fun getWatchRecordsForSeries(seriesID: Int) : List<WatchRecord> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val records = realm.query(WatchRecord::class, "seriesID == $0", seriesID).find()
            // The results are copied before the finally block closes the Realm; no matches yields
            // an empty list without a separate count check.
            return realm.copyFromRealm(records)
        } finally {
            realm.close()
        }
    }
}
