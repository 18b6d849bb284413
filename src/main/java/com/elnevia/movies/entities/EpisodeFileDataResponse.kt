/*
 * Builds the response from a Gson map, turning each entry of its series list into an
 * EpisodeFileDataDTO through EpisodeFileDataDTO.fromJSON.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class EpisodeFileDataResponse(
    val response: String,
    val series: List<EpisodeFileDataDTO>
) {
    companion object {
        @JvmStatic
        fun fromJSON(responseMap: LinkedTreeMap<*, *>): EpisodeFileDataResponse {
            val seasons = ArrayList<EpisodeFileDataDTO>()
            val resolutions = responseMap["series"] as? List<LinkedTreeMap<*, *>>
            // A missing or empty series value gives an empty list rather than an error.
            if (!resolutions.isNullOrEmpty()) {
                for (res in resolutions) {
                    val content = EpisodeFileDataDTO.fromJSON(res)
                    seasons.add(content)
                }
            }
            // response is a hard cast, so a map without that string throws.
            return EpisodeFileDataResponse(
                response = responseMap["response"] as String,
                series = seasons
            )
        }
    }
}
