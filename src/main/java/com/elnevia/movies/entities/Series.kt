/*
 * Defines the Realm record for one series and how a server SeriesDTO is merged into it. Identity
 * rests on seriesID alone, and toString gives the name for display. mergeWith copies each non-null
 * DTO field. It rewrites the genre and tag lists only when their trimmed contents differ. Cast,
 * director, trailer, link and tags wait for a full extraction.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

open class Series : RealmObject {
    @PrimaryKey
    var seriesID: Int = 0
    @Index
    var seriesName: String = ""
    @Index
    var seriesDate: Long = 0L
    var itemUpdated: Long = 0L
    var seriesImage: String? = null
    var seriesPlot: String? = null
    var seriesRuntime: Int = 0
    var seriesStarCast: String? = null
    var seriesDirector: String? = null
    var seriesGenres: RealmList<String> = realmListOf()
    var imdbLink: String? = null
    var seriesTags: RealmList<String> = realmListOf()
    var imdbRating: Float = 0f
    var imdbVotes: Int = 0
    var showInDashboard: Boolean = false
    var thumbnail: ByteArray? = null
    @Index
    var subCategoryID: Int = 0
    var trailer: String? = null
    var seriesStatus: String? = null
    var totalSeasons: Int = 0
    var totalEpisodes: Int = 0
    var lastUpdated: Long = 0L

    /**
     * Only seriesID is compared, so a stale copy and a fresh copy of the same series count as
     * equal in sets and maps. hashCode returns the id itself to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Series) return false
        return other.seriesID == this.seriesID
    }

    override fun hashCode(): Int = seriesID

    override fun toString(): String = seriesName

    /**
     * Same rules as Movie.mergeWith: a null DTO field leaves the stored value; cast, director,
     * trailer, link and tags are taken only on a full extraction, which also stamps lastUpdated.
     */
    fun mergeWith(dto: SeriesDTO, extractAll: Boolean = false) {
        dto.seriesID?.let { seriesID = it }
        dto.seriesName?.let { seriesName = it }
        dto.seriesDate?.let { seriesDate = it }
        dto.itemUpdated?.let { itemUpdated = it }
        dto.seriesImage?.let { seriesImage = it }
        dto.showInDashboard?.let { showInDashboard = it }
        dto.subCategoryID?.let { subCategoryID = it }
        dto.imdbRating?.let { imdbRating = it }
        dto.imdbVotes?.let { imdbVotes = it }
        dto.seriesPlot?.let { seriesPlot = it }
        dto.seriesRuntime?.let { seriesRuntime = it }
        dto.seriesStatus?.let { seriesStatus = it }
        dto.totalSeasons?.let { totalSeasons = it }
        dto.totalEpisodes?.let { totalEpisodes = it }
        // Names are trimmed before the comparison. A DTO list [" Drama"] against a stored
        // ["Drama"] therefore leaves the RealmList untouched. Any other difference clears the list
        // and refills it in the DTO's order.
        dto.seriesGenres?.map { it.trim() }?.let { genres ->
            if (seriesGenres.toList() != genres) { seriesGenres.clear(); seriesGenres.addAll(genres) }
        }

        if (extractAll) {
            dto.seriesStarCast?.let { seriesStarCast = it }
            dto.seriesDirector?.let { seriesDirector = it }
            dto.trailer?.let { trailer = it }
            dto.imdbLink?.let { imdbLink = it }
            dto.seriesTags?.map { it.trim() }?.let { tags ->
                if (seriesTags.toList() != tags) { seriesTags.clear(); seriesTags.addAll(tags) }
            }
            lastUpdated = System.currentTimeMillis()
        }
    }

    /**
     * The empty companion object lets other code declare extension functions callable as
     * Series.name.
     */
    companion object
}
