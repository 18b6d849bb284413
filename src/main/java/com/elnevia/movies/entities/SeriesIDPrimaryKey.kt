/*
 * Refers to Series.seriesID with the same get and set as SeriesIDField; set stores values through
 * toInt, so a Float 4.8 becomes 4.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesIDPrimaryKey : MutablePropertyReference1Impl
    (Series::class.java, "seriesID", "getSeriesID()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesID
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesID = (value as Number).toInt()
    }

}
