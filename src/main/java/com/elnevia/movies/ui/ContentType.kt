/*
 * Kinds of content, each pairing the message shown when it has nothing to display with the message
 * shown when loading fails.
 */
package com.elnevia.movies.ui

enum class ContentType(
    val emptyMessage: String,
    val errorMessage: String
) {
    /**
     * For example, an empty reviews list would show "No reviews available.", while a failed load
     * would show "Failed to load reviews."
     */
    REVIEWS(
        emptyMessage = "No reviews available.",
        errorMessage = "Failed to load reviews."
    ),
    PLOT_SUMMARY(
        emptyMessage = "No plot summaries available.",
        errorMessage = "Failed to load plot summaries."
    ),
    SYNOPSIS(
        emptyMessage = "No synopsis available.",
        errorMessage = "Failed to load synopsis."
    )
}
