package com.elnevia.movies.ui

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Movie

/**
 * Private to this file; equality compares both the movie and its download state.
 */
private data class DownloadedMovie(
    val movie: Movie,
    val downloadState: DownloadState
)
