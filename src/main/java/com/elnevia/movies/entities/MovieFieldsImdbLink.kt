/*
 * Exposes Movie's nullable imdbLink property as a reflective reference on Movie.Companion.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsImdbLink : KMutableProperty1<Movie, out String?> get() = Movie::imdbLink
