/*
 * A companion handle on Movie's movieGenres RealmList that can be read through get but not set
 * with a typed value.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieGenres : KMutableProperty1<Movie, out RealmList<*>?> get() = Movie::movieGenres
