/*
 * Reads and writes Series.seriesStatus through a mutable property reference that casts the
 * receiver to Series; set requires the new value to be a String.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesStatusField : MutablePropertyReference1Impl
    (Series::class.java, "seriesStatus", "getSeriesStatus()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).seriesStatus
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesStatus = value as String
    }

}
