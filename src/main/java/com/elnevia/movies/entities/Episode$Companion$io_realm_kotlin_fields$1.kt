/*
 * Property reference for Episode.episodeID, with set narrowing any Number via toInt.
 * EpisodeEpisodeIdPrimaryKey reads and writes this same property.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeIdField : MutablePropertyReference1Impl(Episode::class.java, "episodeID", "getEpisodeID()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeID = (value as Number).toInt()
    }
}
