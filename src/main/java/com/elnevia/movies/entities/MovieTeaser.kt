/*
 * Carries a short movie summary: ID, name, category and an optional image.
 */
package com.elnevia.movies.entities

data class MovieTeaser(
    val movieID: Int,
    val movieName: String,
    val movieImage: String?,
    val movieCategory: Int
)
