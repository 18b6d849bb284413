package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

/**
 * One IMDb review as the server sends it; any absent key stays null.
 */
data class Review(
    @SerializedName("author") val author: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("date") val date: String?
)
