package com.elnevia.movies.ui

import com.elnevia.movies.ui.MoviePlayerScreen.ContentType

/**
 * Extension fun to load content for the specified type.
 */
suspend fun MoviePlayerScreen.loadContentForType() {
    // Any type other than MOVIE, not only EPISODE, loads episode content.
    when (contentType) {
        ContentType.MOVIE -> loadMovieContent()
        else -> loadEpisodeContent()
    }
}
