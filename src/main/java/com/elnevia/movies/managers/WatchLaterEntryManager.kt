/*
 * Stores the watch-later list as WatchLaterEntry records in the default Realm, and each method
 * opens and closes its own Realm. Entries are upserted one at a time, replaced wholesale, or
 * removed by entryID. Reads return detached copies, so callers can use them after the realm
 * closes. getWatchLaterMovies pairs each entry that has a positive movieID with the movie
 * MovieManager finds for it.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query

class WatchLaterEntryManager(private val ctx: Context? = null) {

    fun saveWatchLaterEntry(entry: WatchLaterEntry) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // UpdatePolicy.ALL updates a record whose primary key is already stored rather
                // than throwing.
                copyToRealm(entry, UpdatePolicy.ALL)
            }
        } finally {
            realm.close()
        }
    }

    fun synchronizeWatchLaterEntries(list: List<WatchLaterEntry>) {
        val realm = ElneViaUtility.defaultRealm()

        try {
            realm.writeBlocking {
                // Clearing and reinserting inside one write transaction means readers see either
                // the old list or the complete new one; an empty list leaves no entries.
                delete(WatchLaterEntry::class)

                list.forEach {
                    copyToRealm(it)
                }
            }
        } finally {
            realm.close()
        }
    }

    fun deleteWatchLaterEntry(id: String) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // The id is trimmed before matching, so " a1 " deletes entry "a1"; only the first
                // match is removed, and an unknown id does nothing.
                val query = query<WatchLaterEntry>("entryID == $0", id.trim())
                if (query.count().find() > 0L) {
                    delete(query.find().first())
                }
            }
        } finally {
            realm.close()
        }
    }

    fun getWatchLaterList(): List<WatchLaterEntry> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query<WatchLaterEntry>()
            return if (query.count().find() > 0L) {
                realm.copyFromRealm(query.find())
            } else {
                listOf()
            }
        } finally {
            realm.close()
        }
    }

    fun getWatchLaterMovies(): List<WatchLaterMovieContent> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Entries whose movieID is zero or negative never reach the movie lookup.
            val query = realm.query<WatchLaterEntry>("movieID > 0")
            if (query.count().find() == 0L)
                return listOf()

            val entryList = realm.copyFromRealm(query.find())
            val movieManager = MovieManager(ctx)
            val list = mutableListOf<WatchLaterMovieContent>()
            entryList.forEach {
                val movie = movieManager.fromID(it.movieID)
                // Entries whose movie cannot be resolved are dropped, so the result may be shorter
                // than the entry count.
                if (movie != null) {
                    list.add(WatchLaterMovieContent(movie, it))
                }
            }
            return list
        } finally {
            realm.close()
        }
    }

    fun isMovieMarkedForWatchLater(id: Int): Boolean {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val entryCount =
                realm.query<WatchLaterEntry>("movieID == $0", id).count().find()
            return entryCount > 0L
        } finally {
            realm.close()
        }
    }

    fun getWatchLaterEntryForMovie(id: Int): WatchLaterEntry? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query<WatchLaterEntry>("movieID == $0", id)
            if (query.count().find() > 0L)
                // With several matches only the first is returned; with none, control falls
                // through to null.
                return realm.copyFromRealm(query.find().first())
        } finally {
            realm.close()
        }
        return null

    }

    data class WatchLaterMovieContent(
        val movie: Movie,
        val entry: WatchLaterEntry
    )
}
