/*
 * Holds the server's plot summaries reply: a status string and the summary texts.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class PlotSummariesResponse(
    @SerializedName("response") val response: String?,
    @SerializedName("summaries") val summaries: List<String>?
)
