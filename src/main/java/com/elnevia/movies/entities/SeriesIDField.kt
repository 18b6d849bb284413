/*
 * Exposes Series.seriesID as a mutable property reference; set narrows any Number with toInt, so a
 * Long 3000000000 wraps to -1294967296.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesIDField : MutablePropertyReference1Impl
    (Series::class.java, "seriesID", "getSeriesID()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesID
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesID = (value as Number).toInt()
    }

}
