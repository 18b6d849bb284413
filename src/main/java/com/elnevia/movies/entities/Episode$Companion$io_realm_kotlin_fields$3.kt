/*
 * Property reference for Episode.seasonNumber. set narrows with toInt, so a Long 2 is stored as
 * the Int 2.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeSeasonNumber : MutablePropertyReference1Impl(Episode::class.java, "seasonNumber", "getSeasonNumber()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).seasonNumber
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).seasonNumber = (value as Number).toInt()
    }
}
