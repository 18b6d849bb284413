/*
 * Holds one series record as nullable fields and builds it from a Gson LinkedTreeMap, the untyped
 * map Gson produces for a JSON object. Each key is read with a safe cast, so a missing or wrongly
 * typed value becomes null instead of throwing. JSON numbers arrive as Double and are narrowed.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import kotlin.jvm.JvmStatic

/**
 * Every field is nullable, so a partial JSON object still yields an instance.
 */
data class SeriesDTO(
    val seriesID: Int?,
    val seriesName: String?,
    val seriesDate: Long?,
    val itemUpdated: Long?,
    val seriesImage: String?,
    val seriesPlot: String?,
    val seriesRuntime: Int?,
    val seriesStarCast: String?,
    val seriesDirector: String?,
    val seriesGenres: List<String>?,
    val imdbLink: String?,
    val seriesTags: List<String>?,
    val imdbRating: Float?,
    val imdbVotes: Int?,
    val showInDashboard: Boolean?,
    val subCategoryID: Int?,
    val trailer: String?,
    val totalSeasons: Int?,
    val totalEpisodes: Int?,
    val seriesStatus: String?
) {
    companion object {
        /**
         * Lets Java callers write SeriesDTO.fromJSON without going through Companion.
         */
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): SeriesDTO {
            // toInt truncates, so 7.9 becomes 7, and a numeric string such as "7" fails the Double
            // cast and gives null. Dates scale 1600000000 to 1600000000000. filterIsInstance drops
            // non-string list entries.
            return SeriesDTO(
                seriesID = (node["seriesID"] as? Double)?.toInt(),
                seriesName = node["seriesName"] as? String,
                // seconds to milliseconds
                seriesDate = (node["seriesDate"] as? Double)?.toLong()?.times(1000),
                itemUpdated = (node["itemUpdated"] as? Double)?.toLong()?.times(1000),
                seriesImage = node["seriesImage"] as? String,
                seriesPlot = node["seriesPlot"] as? String,
                seriesRuntime = (node["seriesRuntime"] as? Double)?.toInt(),
                seriesStarCast = node["seriesStarCast"] as? String,
                seriesDirector = node["seriesDirector"] as? String,
                seriesGenres = (node["seriesGenres"] as? List<*>)?.filterIsInstance<String>(),
                imdbLink = node["imdbLink"] as? String,
                seriesTags = (node["seriesTags"] as? List<*>)?.filterIsInstance<String>(),
                imdbRating = (node["imdbRating"] as? Double)?.toFloat(),
                imdbVotes = (node["imdbVotes"] as? Double)?.toInt(),
                showInDashboard = (node["showInDashboard"] as? Boolean),
                subCategoryID = (node["subCategoryID"] as? Double)?.toInt(),
                trailer = node["trailer"] as? String,
                totalSeasons = (node["totalSeasons"] as? Double)?.toInt(),
                totalEpisodes = (node["totalEpisodes"] as? Double)?.toInt(),
                seriesStatus = node["seriesStatus"] as? String
            )
        }
    }
}
