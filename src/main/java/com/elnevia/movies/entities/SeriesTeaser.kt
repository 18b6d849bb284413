/*
 * Smaller series record with id, name and image, and subCategoryID defaulting to 0.
 */
package com.elnevia.movies.entities

data class SeriesTeaser(
    val seriesID: Int,
    val seriesName: String,
    val seriesImage: String?,
    val subCategoryID: Int = 0
)
