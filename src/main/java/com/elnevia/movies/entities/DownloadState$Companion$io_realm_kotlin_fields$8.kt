package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for DownloadState.currentPhase. get returns the stored String unchanged, and
 * set accepts only a non-null String value.
 */
internal object DownloadStateCurrentPhase : MutablePropertyReference1Impl(DownloadState::class.java, "currentPhase", "getCurrentPhase()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).currentPhase
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).currentPhase = value as String
    }
}
