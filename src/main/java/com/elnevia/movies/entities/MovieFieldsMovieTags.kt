/*
 * A reflective reference to Movie's nullable movieTags RealmList, obtained from Movie.Companion.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMovieTags : KMutableProperty1<Movie, out RealmList<*>?> get() = Movie::movieTags
