/*
 * Wraps one movie as a composable ColumnScope content lambda that draws the movie's image through
 * RendererUtility, sized to fill the space it is given.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.util.RendererUtility

class MovieItemCardImage(private val movie: Movie) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {

        // The movie name serves as the image's content description for accessibility.
        RendererUtility.renderMovieImage(
            imageUrl = movie.movieImage,
            contentDescriptionText = movie.movieName,
            modifier = Modifier.fillMaxSize()
        )
    }
}
