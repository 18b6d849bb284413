/*
 * Binds the JSON keys response and movies; Gson keeps movies as an untyped map.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class MoviesResponse(
    @SerializedName("response") var response: String? = null,
    @SerializedName("movies") var movies: LinkedTreeMap<*, *>? = null
)
