/*
 * Holds one filter option's name and count, read by Gson from the keys named in the annotations.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class FilterItem(
    @SerializedName("name") val name: String,
    @SerializedName("count") val count: Int
)
