/*
 * Reads and writes DownloadState.seriesID through a property reference. set narrows any Number
 * with toInt, so a Long 5 is stored as the Int 5.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object DownloadStateSeriesId : MutablePropertyReference1Impl(DownloadState::class.java, "seriesID", "getSeriesID()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DownloadState).seriesID
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as DownloadState).seriesID = (value as Number).toInt()
    }
}
