/*
 * Returns a settable reflective reference to Movie's Int movieRuntime property.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieRuntime : KMutableProperty1<Movie, Int> get() = Movie::movieRuntime
