/*
 * Property reference for Episode.lastUpdated, which has a long getter. set widens any Number with
 * toLong, so an Int 10 becomes 10L.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeLastUpdated : MutablePropertyReference1Impl(Episode::class.java, "lastUpdated", "getLastUpdated()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).lastUpdated
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).lastUpdated = (value as Number).toLong()
    }
}
