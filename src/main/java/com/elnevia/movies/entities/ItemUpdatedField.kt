/*
 * Wraps Series.itemUpdated, a long according to the J in the getter descriptor, as a mutable
 * property reference; set widens any Number via toLong, so an Int 5 becomes 5L.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ItemUpdatedField : MutablePropertyReference1Impl
    (Series::class.java, "itemUpdated", "getItemUpdated()J", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).itemUpdated
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).itemUpdated = (value as Number).toLong()
    }

}
