package com.elnevia.movies.entities

import androidx.work.Data
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * Class which represents entity for content which was liked by user
 */
class LikedContent () : RealmObject {

    // ID for this liked content item
    @PrimaryKey
    var likeID = ElneViaUtility.uniqueID()

    // Date when this liked content item was added
    var likeDate: Long = 0L

    // IDs of the liked movie, series or episode (0 when not set)
    @Index
    var movieID = 0
    @Index
    var seriesID = 0
    @Index
    var episodeID = 0




    /**
     * Function convert this item into WorkManager data
     */
    fun toWorkManagerData(): Data {

        // likeDate is not among the keys written.
        val output = Data.Builder()
            .putString("likeID", this.likeID)
            .putInt("movieID", this.movieID)
            .putInt("seriesID", this.seriesID)
            .putInt("episodeID", this.episodeID)
            .build()

        return output
    }




    /**
     * Companion object for static creator methods
     */
    companion object {

        /**
         * Function to create liked content item for the given movie
         */
        fun forMovie(liked_movie_id: Int) : LikedContent {
            val new_liked_content = LikedContent()
            // Only movieID is set; seriesID and episodeID stay 0, and likeID gets a new uniqueID
            // value.
            new_liked_content.movieID = liked_movie_id
            new_liked_content.likeDate = System.currentTimeMillis()

            return new_liked_content
        }




        /**
         * Function to create liked content item for the given series
         */
        fun forSeries(liked_series_id: Int) : LikedContent {

            val new_liked_content = LikedContent()
            new_liked_content.seriesID = liked_series_id
            new_liked_content.likeDate = System.currentTimeMillis()

            return new_liked_content
        }




        /**
         * Special flavor for episode
         */
        fun forEpisode(liked_episode_id: Int) : LikedContent {

            val new_liked_content = LikedContent()
            new_liked_content.episodeID = liked_episode_id
            new_liked_content.likeDate = System.currentTimeMillis()

            return new_liked_content
        }




        /**
         * Function to create object from JSON object
         */
        fun fromJSON(node: LinkedTreeMap<*, *>) : LikedContent {
            // Gson stores every JSON number in a LinkedTreeMap as a Double, so numeric fields are
            // cast to Double and then narrowed. A missing key or a value of the wrong type throws
            // here rather than defaulting to 0.
            val likeID = node["likeID"] as String
            val likeDate = (node["likeDate"] as Double).toLong()
            val movieID = (node["movieID"] as Double).toInt()
            val seriesID = (node["seriesID"] as Double).toInt()
            val episodeID = (node["episodeID"] as Double).toInt()

            val liked_content = LikedContent()
            // The ID is stored trimmed, and equals compares likeID as stored.
            liked_content.likeID = likeID.trim()
            liked_content.likeDate = likeDate
            liked_content.movieID = movieID
            liked_content.seriesID = seriesID
            liked_content.episodeID = episodeID

            return liked_content
        }
    }




    // compare liked contents
    override fun equals(other: Any?): Boolean {

        if (other == null) return false
        if (other !is LikedContent) return false

        // Equality rests on likeID alone, so two items for the same movie with different likeIDs
        // are unequal.
        return other.likeID == this.likeID
    }




    // hash code from likeID
    override fun hashCode(): Int {
        // Based on likeID alone, matching equals.
        return this.likeID.hashCode()
    }
}
