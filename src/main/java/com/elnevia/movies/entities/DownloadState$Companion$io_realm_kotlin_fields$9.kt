package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for DownloadState.progress. set converts any Number with toFloat, so a Double
 * 0.5 becomes 0.5f and an Int 1 becomes 1.0f.
 */
internal object DownloadStateProgress : MutablePropertyReference1Impl(DownloadState::class.java, "progress", "getProgress()F", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).progress
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).progress = (value as Number).toFloat()
    }
}
