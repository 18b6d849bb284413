/*
 * A companion-level reflective reference to Movie's nullable String trailer property.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsTrailer : KMutableProperty1<Movie, out String?> get() = Movie::trailer
