/*
 * Property reference for Episode.episodeNumber. Both methods cast the receiver to Episode, and any
 * other receiver type throws.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeNumber : MutablePropertyReference1Impl(Episode::class.java, "episodeNumber", "getEpisodeNumber()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeNumber
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeNumber = (value as Number).toInt()
    }
}
