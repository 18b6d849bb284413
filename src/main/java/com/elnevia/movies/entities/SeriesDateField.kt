/*
 * Provides untyped access to Series.seriesDate; a receiver that is not a Series fails the cast in
 * both get and set, and set accepts any Number through toLong.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesDateField : MutablePropertyReference1Impl
    (Series::class.java, "seriesDate", "getSeriesDate()J", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesDate
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesDate = (value as Number).toLong()
    }

}
