/*
 * Gives Movie.Companion a reflective handle to the Float imdbRating property of Movie.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsImdbRating : KMutableProperty1<Movie, Float> get() = Movie::imdbRating
