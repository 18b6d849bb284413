/*
 * Each constant pairs a lowercase identifier with a capitalized label for display.
 */
package com.elnevia.movies.ui

enum class SeriesFilterType(val value: String, val displayName: String) {
    GENRE("genre", "Genre"),
    STARCAST("starcast", "Starcast"),
    DIRECTOR("director", "Director"),
    TAGS("tags", "Tags")
}
