/*
 * Provides a settable reflective reference to Movie's Boolean showInDashboard flag.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsShowInDashboard : KMutableProperty1<Movie, Boolean> get() = Movie::showInDashboard
