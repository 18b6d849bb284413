/*
 * Gets and sets Series.totalSeasons for an untyped receiver; any Number is accepted and converted
 * by toInt, so a Float 3.7 becomes 3.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object TotalSeasonsField : MutablePropertyReference1Impl
    (Series::class.java, "totalSeasons", "getTotalSeasons()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).totalSeasons
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).totalSeasons = (value as Number).toInt()
    }

}
