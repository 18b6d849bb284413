/*
 * Key lambda that identifies each grid cell by its movie's movieID.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Movie

internal val movieGridItemKey: (Movie) -> Any = { movie -> movie.movieID }
