package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

/**
 * Like MoviesResponse, but movies is a list of untyped Gson maps.
 */
data class MoviesResponseList(
    @SerializedName("response") val response: String?,
    @SerializedName("movies") val movies: ArrayList<*>?
)
