package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Primary-key property reference for Episode.episodeID. Its get and set match
 * EpisodeEpisodeIdField exactly, so both objects act on the same property.
 */
internal object EpisodeEpisodeIdPrimaryKey : MutablePropertyReference1Impl(Episode::class.java, "episodeID", "getEpisodeID()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeID = (value as Number).toInt()
    }
}
