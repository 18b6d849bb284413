/*
 * Returns a column-scoped composable that draws the movie's image through RendererUtility, using
 * the movie name as the image's content description.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.Movie
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Extension function to render movie poster image
 */
fun Movie.movieItemPoster(): @Composable ColumnScope.() -> Unit {
    return {
        // fillMaxWidth sizes the image to the full width of the enclosing column.
        RendererUtility.renderMovieImage(
            imageUrl = this@movieItemPoster.movieImage,
            contentDescriptionText = this@movieItemPoster.movieName,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
