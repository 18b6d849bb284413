/*
 * Property reference for Episode.episodeFiles. set replaces the whole list reference. Its cast to
 * RealmList<ContentResolution> cannot check element types at runtime, so mismatched elements go
 * unnoticed here.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeEpisodeFiles : MutablePropertyReference1Impl(Episode::class.java, "episodeFiles", "getEpisodeFiles()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).episodeFiles
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).episodeFiles = value as RealmList<ContentResolution>
    }
}
