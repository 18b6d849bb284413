/*
 * Uses each movie's movieID as its lazy list key, so IDs must be unique.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

internal object MovieKeySelector : (Movie) -> Any? {
    override fun invoke(movie: Movie): Any? = movie.movieID
}
