/*
 * Wraps Series.seriesName as a mutable property reference; the name and getter descriptor passed
 * to the superclass identify the property, and set requires a String.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesNameField : MutablePropertyReference1Impl
    (Series::class.java, "seriesName", "getSeriesName()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesName
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesName = value as String
    }

}
