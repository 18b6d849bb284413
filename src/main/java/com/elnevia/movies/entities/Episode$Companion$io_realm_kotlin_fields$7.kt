/*
 * Property reference for Episode.episodeRuntime. set truncates through toInt, so a Float 42.9 is
 * stored as 42.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeRuntime : MutablePropertyReference1Impl(Episode::class.java, "episodeRuntime", "getEpisodeRuntime()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeRuntime
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeRuntime = (value as Number).toInt()
    }
}
