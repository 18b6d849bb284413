/*
 * Gson-mapped reply holding nullable response and synopsis strings.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class SynopsisResponse(
    @SerializedName("response") val response: String?,
    @SerializedName("synopsis") val synopsis: String?
)
