/*
 * Runs the manager's fresh-movie lookup for one id as a suspend call, returning null when none
 * exists.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.MovieManager

class FetchMovieFreshMovieLoader(
    private val movieManager: MovieManager,
    private val movieId: Int
) {
    suspend operator fun invoke(): Movie? = movieManager.getFreshMovie(movieId)
}
