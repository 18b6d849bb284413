/*
 * A companion-level reflective reference to Movie's Int movieCategory property that can be read
 * and set.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieCategory : KMutableProperty1<Movie, Int> get() = Movie::movieCategory
