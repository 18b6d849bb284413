/*
 * A reflective reference to Movie's nullable movieDirector, whose out projection blocks typed set
 * calls.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieDirector : KMutableProperty1<Movie, out String?> get() = Movie::movieDirector
