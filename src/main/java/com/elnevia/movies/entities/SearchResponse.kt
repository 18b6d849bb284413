package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

/**
 * Reply of the search and sub-category listings; items stay untyped Gson maps for the DTO parsers.
 */
data class SearchResponse(
    @SerializedName("response") val response: String?,
    @SerializedName("movies") val movies: List<*>?,
    @SerializedName("series") val series: List<*>?
)
