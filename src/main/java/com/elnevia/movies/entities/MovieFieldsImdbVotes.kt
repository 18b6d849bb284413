/*
 * Returns a mutable property reference to Movie's Int imdbVotes property through the companion.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsImdbVotes : KMutableProperty1<Movie, Int> get() = Movie::imdbVotes
