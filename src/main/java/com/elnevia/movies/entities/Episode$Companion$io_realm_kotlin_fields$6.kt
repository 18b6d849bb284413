/*
 * Property reference for Episode.episodePlot. get returns the String as stored, and set needs a
 * non-null String value.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodePlot : MutablePropertyReference1Impl(Episode::class.java, "episodePlot", "getEpisodePlot()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodePlot
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodePlot = value as String
    }
}
