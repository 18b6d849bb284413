/*
 * Exposes Movie's nullable ByteArray thumbnail reflectively, and its out projection prevents typed
 * assignment.
 */
package com.elnevia.movies.entities

import kotlin.reflect.KMutableProperty1

val Movie.Companion.fieldsThumbnail : KMutableProperty1<Movie, out ByteArray?> get() = Movie::thumbnail
