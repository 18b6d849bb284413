/*
 * Property reference for Episode.episodeDate, whose descriptor "J" marks a long getter. set widens
 * any Number with toLong.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeDate : MutablePropertyReference1Impl(Episode::class.java, "episodeDate", "getEpisodeDate()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeDate
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeDate = (value as Number).toLong()
    }
}
