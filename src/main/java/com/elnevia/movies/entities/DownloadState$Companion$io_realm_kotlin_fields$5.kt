/*
 * Property reference for DownloadState.episodeID. Both methods cast the receiver first, so passing
 * anything other than a DownloadState throws ClassCastException.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object DownloadStateEpisodeId : MutablePropertyReference1Impl(DownloadState::class.java, "episodeID", "getEpisodeID()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).episodeID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).episodeID = (value as Number).toInt()
    }
}
