package com.elnevia.movies.entities

/**
 * A sort choice: the label shown in the menu and the value sent to the server.
 */
data class SortOption(val displayName: String, val value: String)
