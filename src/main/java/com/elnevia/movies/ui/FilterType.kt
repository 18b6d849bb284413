/*
 * Enumerates four filter kinds, each pairing a lowercase key with a display label.
 */
package com.elnevia.movies.ui

enum class FilterType(val value: String, val displayName: String) {
    GENRE("genre", "Genre"),
    STARCAST("starcast", "Starcast"),
    DIRECTOR("director", "Director"),
    TAGS("tags", "Tags")
}
