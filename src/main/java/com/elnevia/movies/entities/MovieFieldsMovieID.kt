/*
 * A companion extension that returns a settable reflective reference to Movie's Int movieID
 * property.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieID : KMutableProperty1<Movie, Int> get() = Movie::movieID
