/*
 * Reads and writes Series.seriesDirector through an untyped property reference; the descriptor
 * names a getter that returns a String, and set fails the cast for any value that is not a String.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesDirectorField : MutablePropertyReference1Impl
    (Series::class.java, "seriesDirector", "getSeriesDirector()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).seriesDirector
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesDirector = value as String
    }

}
