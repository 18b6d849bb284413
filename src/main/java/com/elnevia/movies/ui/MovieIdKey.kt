/*
 * Key function for grid items: each movie is keyed by its movieID.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

internal object MovieIdKey : (Movie) -> Any {
    override fun invoke(it: Movie) = it.movieID
}
