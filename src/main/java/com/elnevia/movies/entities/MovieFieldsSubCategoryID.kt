/*
 * A companion extension that yields a settable reference to Movie's Int subCategoryID property.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsSubCategoryID : KMutableProperty1<Movie, Int> get() = Movie::subCategoryID
