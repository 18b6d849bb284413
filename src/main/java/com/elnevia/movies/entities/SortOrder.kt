package com.elnevia.movies.entities

/**
 * A sort direction: the label shown in the filter bar and the value sent to the server.
 */
data class SortOrder(val displayName: String, val value: String)
