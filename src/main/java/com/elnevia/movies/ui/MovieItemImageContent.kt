/*
 * Composable slot content that draws a movie's image through RendererUtility, passing the movie
 * name alongside it and filling all the space the enclosing column offers.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.util.RendererUtility

class MovieItemImageContent(
    private val movie: Movie,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        RendererUtility.renderMovieImage(movie.movieImage, movie.movieName, Modifier.fillMaxSize())
    }
}
