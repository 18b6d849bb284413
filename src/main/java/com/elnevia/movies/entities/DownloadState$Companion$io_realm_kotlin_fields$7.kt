package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for DownloadState.downloadStatus. set casts straight to non-null String, so a
 * null or non-String value throws instead of being stored.
 */
internal object DownloadStateDownloadStatus : MutablePropertyReference1Impl(DownloadState::class.java, "downloadStatus", "getDownloadStatus()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).downloadStatus
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).downloadStatus = value as String
    }
}
