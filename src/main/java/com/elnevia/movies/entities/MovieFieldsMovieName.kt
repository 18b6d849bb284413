/*
 * A companion-level KMutableProperty1 for Movie's nullable movieName, with an out-projected value
 * type.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieName : KMutableProperty1<Movie, out String?> get() = Movie::movieName
