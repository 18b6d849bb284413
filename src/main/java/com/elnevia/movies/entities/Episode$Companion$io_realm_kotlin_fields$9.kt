package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for Episode.airDate. This date is held as a String, unlike episodeDate, which
 * is a Long.
 */
internal object EpisodeAirDate : MutablePropertyReference1Impl(Episode::class.java, "airDate", "getAirDate()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).airDate
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).airDate = value as String
    }
}
