/*
 * Returns the same Movie::movieID reference as fieldsMovieID, under a primary-key name.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.primaryKeyMovieID : KMutableProperty1<Movie, Int> get() = Movie::movieID
