/*
 * Groups the genre, starcast, director and tag option lists. Gson fills them by reflection, so a
 * missing key can leave a list null.
 */
package com.elnevia.movies.entities

import com.google.gson.annotations.SerializedName

data class FilterOptionsResponse(
    @SerializedName("genres") val genres: List<FilterItem>,
    @SerializedName("starcast") val starcast: List<FilterItem>,
    @SerializedName("directors") val directors: List<FilterItem>,
    @SerializedName("tags") val tags: List<FilterItem>
)
