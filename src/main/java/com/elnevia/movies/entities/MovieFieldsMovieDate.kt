/*
 * Provides Movie.Companion with a KMutableProperty1 pointing at Movie's Long movieDate.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieDate : KMutableProperty1<Movie, Long> get() = Movie::movieDate
