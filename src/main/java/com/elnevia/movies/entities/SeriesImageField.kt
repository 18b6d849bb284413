/*
 * Gives get and set access to Series.seriesImage by casting the receiver; get returns the field as
 * it is, while set stores only a value that passes the String cast.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesImageField : MutablePropertyReference1Impl
    (Series::class.java, "seriesImage", "getSeriesImage()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).seriesImage
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesImage = value as String
    }

}
