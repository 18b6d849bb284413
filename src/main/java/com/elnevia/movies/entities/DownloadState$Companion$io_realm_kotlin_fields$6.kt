package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Property reference for DownloadState.downloadID, whose descriptor "J" marks a long getter. set
 * converts with toLong, so a Double 2.9 is stored as 2.
 */
internal object DownloadStateDownloadId : MutablePropertyReference1Impl(DownloadState::class.java, "downloadID", "getDownloadID()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).downloadID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).downloadID = (value as Number).toLong()
    }
}
