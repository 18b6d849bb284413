/*
 * Holds a Gson-parsed reply whose server entries stay raw maps, each convertible with
 * ContentServer.fromJSON.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

/**
 * Fields default to null, so absent JSON keys leave them null.
 */
data class ContentServersResponse(
    @SerializedName("response")
    var response: String? = null,
    @SerializedName("contentServers")
    var contentServers: List<LinkedTreeMap<*, *>>? = null
)
