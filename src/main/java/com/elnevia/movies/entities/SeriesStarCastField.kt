/*
 * Gives untyped get and set access to Series.seriesStarCast; the getter descriptor gives a String
 * return type, and set rejects non-String values by failing the cast.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesStarCastField : MutablePropertyReference1Impl
    (Series::class.java, "seriesStarCast", "getSeriesStarCast()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).seriesStarCast
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesStarCast = value as String
    }

}
