/*
 * Exposes Movie's nullable moviePlot property reflectively from Movie.Companion for reading.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsMoviePlot : KMutableProperty1<Movie, out String?> get() = Movie::moviePlot
