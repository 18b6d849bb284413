/*
 * Reads and writes Series.thumbnail, a byte array according to the [B descriptor, through a
 * property reference; set accepts only a ByteArray value.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ThumbnailField : MutablePropertyReference1Impl
    (Series::class.java, "thumbnail", "getThumbnail()[B", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).thumbnail
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).thumbnail = value as ByteArray
    }

}
