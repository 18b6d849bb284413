/*
 * Wraps Series.trailer as a mutable property reference whose get and set cast the receiver to
 * Series; set stores only String values.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object TrailerField : MutablePropertyReference1Impl
    (Series::class.java, "trailer", "getTrailer()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).trailer
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).trailer = value as String
    }

}
