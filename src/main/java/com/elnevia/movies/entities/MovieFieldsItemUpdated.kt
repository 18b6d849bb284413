/*
 * A companion extension that yields a reflective reference to Movie's Long itemUpdated property.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsItemUpdated : KMutableProperty1<Movie, Long> get() = Movie::itemUpdated
