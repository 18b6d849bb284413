/*
 * Stores one viewing of a movie or episode as a Realm object keyed by watchID, with indexed movie,
 * episode and series IDs for lookups. Records are read from Gson-parsed JSON maps through fromJSON
 * and written out as WorkManager Data through toWorkManagerData. Equality and hashing use watchID
 * alone, so two records with the same ID are equal whatever their position or completion state.
 */
package com.elnevia.movies.entities

import androidx.work.Data
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

open class WatchRecord : RealmObject {

    /**
     * A new record gets an ID from ElneViaUtility.uniqueID(); fromJSON replaces it with the stored
     * ID.
     */
    @PrimaryKey
    var watchID: String = ElneViaUtility.uniqueID()

    var watchDate: Long = 0
    @Index
    var movieID: Int = 0
    @Index
    var episodeID: Int = 0
    @Index
    var seriesID: Int = 0

    var totalContentDuration: Long = 0
    var watchPosition: Long = 0
    var completed: Boolean = false

    data class WatchedMovieRecord(val movie: Movie, val watchRecord: WatchRecord)

    companion object {
        /**
         * Gson's untyped maps hold JSON numbers as Double, so each number is cast to Double and
         * then narrowed, e.g. 120.0 becomes movieID 120; a missing or wrongly typed required key
         * makes its cast throw.
         */
        fun fromJSON(node: LinkedTreeMap<*, *>): WatchRecord {
            val watchID = node["watchID"] as String
            val watchDate = (node["watchDate"] as Double).toLong()
            val movieID = (node["movieID"] as Double).toInt()
            val episodeID = (node["episodeID"] as Double).toInt()
            val totalContentDuration = (node["totalContentDuration"] as Double).toLong()
            val watchPosition = (node["watchPosition"] as Double).toLong()
            val completed = node["completed"] as Boolean

            val wr = WatchRecord()
            wr.watchID = watchID
            wr.watchDate = watchDate
            wr.movieID = movieID
            wr.episodeID = episodeID
            // Only seriesID is optional: an absent or non-numeric value gives 0.
            wr.seriesID = (node["seriesID"] as? Double)?.toInt() ?: 0
            wr.totalContentDuration = totalContentDuration
            wr.watchPosition = watchPosition
            wr.completed = completed

            return wr
        }
    }

    //Export to Work Manager Data
    fun toWorkManagerData(): Data {
        // Only watchDate is divided by 1000, so 1700000000000 is exported as 1700000000.
        val dataBuilder =
            Data.Builder()
                .putString("watchID", watchID)
                .putLong("watchDate", watchDate / 1000)
                .putInt("movieID", movieID)
                .putInt("episodeID", episodeID)
                .putLong("totalContentDuration", totalContentDuration)
                .putLong("watchPosition", watchPosition)
                .putBoolean("completed", completed)

        return dataBuilder.build()
    }

    //equality

    override fun equals(other: Any?): Boolean {

        if (other == null) return false
        if (other !is WatchRecord) return false
        return other.watchID == this.watchID
    }

    override fun hashCode(): Int {
        return this.watchID.hashCode()
    }

}
