package com.elnevia.movies.ui

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Movie

/**
 * Equality compares both the movie and its download state.
 */
internal data class DownloadedMovie(
    val movie: Movie,
    val downloadState: DownloadState
)
