/*
 * Property reference for Episode.episodeName. set casts the value to non-null String, so null
 * cannot be stored through it.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeName : MutablePropertyReference1Impl(Episode::class.java, "episodeName", "getEpisodeName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeName
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeName = value as String
    }
}
