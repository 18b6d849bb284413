/*
 * Wraps DownloadState.lastPauseTimestamp as a mutable property reference. get casts the receiver
 * and returns the value. set accepts any Number and widens it with toLong, so an Int 7 is stored
 * as 7L.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object DownloadStateLastPauseTimestamp : MutablePropertyReference1Impl(DownloadState::class.java, "lastPauseTimestamp", "getLastPauseTimestamp()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).lastPauseTimestamp
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).lastPauseTimestamp = (value as Number).toLong()
    }
}
