/*
 * Builds and updates persisted episode records from parsed JSON. fromJSON turns a Gson map into an
 * EpisodeDTO, then mergeWith copies its non-null fields onto a new or existing Episode. Equality
 * and hashing rest only on episodeID. lastUpdated is stamped when full details are merged or when
 * the file list is replaced.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject

class Episode : RealmObject {
    var episodeID: Int = 0
    var seriesID: Int = 0

    var seasonNumber: Int = 0
    var episodeNumber: Int = 0

    var episodeName: String = ""
    var episodePlot: String? = null
    var episodeRuntime: Int = 0
    var episodeDate: Long = 0
    var airDate: String? = null
    var imdbRating: Float = 0f

    var showInDashboard: Boolean = false
    var episodeFiles: RealmList<ContentResolution> = realmListOf()

    var lastUpdated: Long = 0

    /**
     * Only episodeID is compared, so two objects with different seasons or names but the same ID
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is Episode) return false
        return other.episodeID == this.episodeID
    }

    /**
     * Returning the ID keeps hash-based collections consistent with equals.
     */
    override fun hashCode(): Int {
        return this.episodeID
    }

    /**
     * A null DTO field leaves the current value untouched, so a partial payload keeps stored data.
     * Plot, air date and rating are copied only when extractAll is true, which also stamps
     * lastUpdated.
     */
    fun mergeWith(dto: EpisodeDTO, extractAll: Boolean = false) {
        dto.episodeID?.let { this.episodeID = it }
        dto.seriesID?.let { this.seriesID = it }
        dto.seasonNumber?.let { this.seasonNumber = it }
        dto.episodeNumber?.let { this.episodeNumber = it }
        dto.episodeName?.let { this.episodeName = it }
        dto.episodeRuntime?.let { this.episodeRuntime = it }
        dto.episodeDate?.let { this.episodeDate = it }
        dto.showInDashboard?.let { this.showInDashboard = it }

        if (extractAll) {
            dto.episodePlot?.let { this.episodePlot = it }
            dto.airDate?.let { this.airDate = it }
            dto.imdbRating?.let { this.imdbRating = it }
            this.lastUpdated = System.currentTimeMillis()
        }
    }

    /**
     * Clearing first replaces the whole list rather than appending to it.
     */
    fun updateEpisodeFiles(files: List<ContentResolution>) {
        this.episodeFiles.clear()
        this.episodeFiles.addAll(files)
        this.lastUpdated = System.currentTimeMillis()
    }

    companion object {
        @JvmStatic
        fun fromJSON(
            node: LinkedTreeMap<*, *>,
            extractAll: Boolean = false,
            existingEpisode: Episode? = null
        ): Episode {
            val dto = EpisodeDTO.fromJSON(node)
            // When existingEpisode is given, that same object is updated in place and returned.
            val episode = existingEpisode ?: Episode()
            episode.mergeWith(dto, extractAll)
            return episode
        }
    }

    override fun toString(): String {
        // Season 2, episode 5 named "Pilot" gives "2x5 - Pilot".
        return "${seasonNumber}x${episodeNumber} - ${episodeName}"
    }
}
