/*
 * Wraps a MovieTeaser as composable column content that draws the teaser's image and name through
 * RendererUtility.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.MovieTeaser
import com.elnevia.movies.ui.util.RendererUtility

internal class MovieTeaserImageContent(
    private val movieTeaser: MovieTeaser,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // fillMaxSize makes the image take all the space the calling column gives it.
        RendererUtility.renderMovieImage(
            movieTeaser.movieImage,
            movieTeaser.movieName,
            Modifier.fillMaxSize(),
        )
    }
}
