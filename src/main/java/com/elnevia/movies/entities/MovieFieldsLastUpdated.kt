/*
 * Lets callers reach Movie's Long lastUpdated property reflectively through Movie.Companion.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsLastUpdated : KMutableProperty1<Movie, Long> get() = Movie::lastUpdated
