/*
 * Builds an EpisodeFileDataDTO from a Gson map. Each entry of its files list is passed, in order,
 * to ContentResolution.fromJSON.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class EpisodeFileDataDTO(
    val episodeID: Int,
    val episodeName: String,
    val files: List<ContentResolution>
) {
    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): EpisodeFileDataDTO {
            val data = ArrayList<ContentResolution>()
            val resolutions = node["files"] as? List<LinkedTreeMap<*, *>>
            // A missing, non-list or empty files value leaves files as an empty list.
            if (!resolutions.isNullOrEmpty()) {
                for (dquality in resolutions) {
                    val content = ContentResolution.fromJSON(dquality)
                    data.add(content)
                }
            }
            // These casts are not safe casts, so a missing or non-numeric episodeID, or a missing
            // episodeName, throws.
            return EpisodeFileDataDTO(
                episodeID = (node["episodeID"] as Double).toInt(),
                episodeName = node["episodeName"] as String,
                files = data
            )
        }
    }
}
