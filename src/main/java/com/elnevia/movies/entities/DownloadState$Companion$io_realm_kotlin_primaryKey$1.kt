package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for DownloadState.id, kept separately as the primary-key accessor. It is
 * typed to String, and a null value fails the cast.
 */
internal object DownloadStateIdPrimaryKey : MutablePropertyReference1Impl(DownloadState::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).id
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).id = value as String
    }
}
