/*
 * Draws a movie's image filling the available space inside a column, with the movie name as the
 * content description for accessibility.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.util.RendererUtility

@Composable
internal fun ColumnScope.MovieItemImage(movie: Movie) {
    RendererUtility.renderMovieImage(
        imageUrl = movie.movieImage,
        contentDescriptionText = movie.movieName,
        modifier = Modifier.fillMaxSize()
    )
}
