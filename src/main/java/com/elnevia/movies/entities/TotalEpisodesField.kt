/*
 * Exposes Series.totalEpisodes as a mutable property reference; set converts any Number with
 * toInt, so a Double 10.0 is stored as 10.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object TotalEpisodesField : MutablePropertyReference1Impl
    (Series::class.java, "totalEpisodes", "getTotalEpisodes()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).totalEpisodes
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).totalEpisodes = (value as Number).toInt()
    }

}
