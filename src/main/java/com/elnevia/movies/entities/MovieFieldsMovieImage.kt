/*
 * Gives reflective read access to Movie's nullable String movieImage through the companion.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieImage : KMutableProperty1<Movie, out String?> get() = Movie::movieImage
