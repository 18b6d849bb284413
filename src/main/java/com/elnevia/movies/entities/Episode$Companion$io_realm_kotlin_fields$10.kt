/*
 * Property reference for Episode.imdbRating. set converts any Number with toFloat, so a Double
 * 8.25 is stored as 8.25f.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeImdbRating : MutablePropertyReference1Impl(Episode::class.java, "imdbRating", "getImdbRating()F", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).imdbRating
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).imdbRating = (value as Number).toFloat()
    }
}
