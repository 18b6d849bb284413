/*
 * Property reference for Episode.seriesID. Like the other Int fields, set narrows any Number with
 * toInt.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeSeriesId : MutablePropertyReference1Impl(Episode::class.java, "seriesID", "getSeriesID()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).seriesID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).seriesID = (value as Number).toInt()
    }
}
