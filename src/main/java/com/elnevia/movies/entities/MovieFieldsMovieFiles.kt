/*
 * References Movie's nullable RealmList movieFiles, and its out projection lets callers read it
 * but not set it with a typed value.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieFiles : KMutableProperty1<Movie, out RealmList<*>?> get() = Movie::movieFiles
