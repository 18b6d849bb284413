/*
 * A companion handle on Movie's nullable String movieStarCast property, out-projected so it cannot
 * be set with a typed value.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieStarCast : KMutableProperty1<Movie, out String?> get() = Movie::movieStarCast
