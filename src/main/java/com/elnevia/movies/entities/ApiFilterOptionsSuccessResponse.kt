/*
 * Gson-mapped response envelope pairing a status string and optional message with the
 * filter-options payload.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class ApiFilterOptionsSuccessResponse(
    @SerializedName("response") val response: String,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: FilterOptionsResponse
)
