/*
 * Builds an EpisodeDTO from one untyped map produced by Gson, and every field is nullable. A
 * missing key or a value of another type gives null instead of throwing.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class EpisodeDTO(
    val episodeID: Int?,
    val seriesID: Int?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val episodeName: String?,
    val episodePlot: String?,
    val episodeRuntime: Int?,
    val episodeDate: Long?,
    val airDate: String?,
    val imdbRating: Float?,
    val showInDashboard: Boolean?
) {
    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): EpisodeDTO {
            return EpisodeDTO(
                episodeID = (node["episodeID"] as? Double)?.toInt(),
                seriesID = (node["seriesID"] as? Double)?.toInt(),
                seasonNumber = (node["seasonNumber"] as? Double)?.toInt(),
                episodeNumber = (node["episodeNumber"] as? Double)?.toInt(),
                episodeName = node["episodeName"] as? String,
                episodePlot = node["episodePlot"] as? String,
                episodeRuntime = (node["episodeRuntime"] as? Double)?.toInt(),
                // Seconds from the API, stored as milliseconds
                episodeDate = (node["episodeDate"] as? Double)?.toLong()?.times(1000L),
                airDate = node["airDate"] as? String,
                imdbRating = (node["imdbRating"] as? Double)?.toFloat(),
                showInDashboard = node["showInDashboard"] as? Boolean
            )
        }
    }
}
