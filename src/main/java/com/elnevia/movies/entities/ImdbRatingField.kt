/*
 * Reads and writes Series.imdbRating through an untyped property reference; set takes any Number
 * and converts it with toFloat, so an Int 7 is stored as 7.0f.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ImdbRatingField : MutablePropertyReference1Impl
    (Series::class.java, "imdbRating", "getImdbRating()F", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).imdbRating
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).imdbRating = (value as Number).toFloat()
    }

}
