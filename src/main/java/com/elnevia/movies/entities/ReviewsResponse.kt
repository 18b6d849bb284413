/*
 * Holds the server's reviews reply: a status string and its Review entries.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class ReviewsResponse(
    @SerializedName("response") val response: String?,
    @SerializedName("review") val review: List<Review>?
)
