/*
 * Adds one grid cell per similar movie and hands each cell's drawing to the screen's thumbnail
 * renderer; an empty list adds no cells.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope

import com.elnevia.movies.entities.Movie

/**
 * More Like This section lazy grid content
 */
internal fun LazyGridScope.MoreLikeThisGridContent(
    screen: MovieDetailsScreen,
    similarMovies: List<Movie>
) {
    items(count = similarMovies.size) { index ->
        val similarMovie: Movie = similarMovies[index]
        screen.renderSimilarMovieThumbnail(similarMovie)
    }
}
