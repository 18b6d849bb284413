/*
 * Gets and sets Series.lastUpdated through a property reference; the Number cast lets Int, Long or
 * Double values in, and toLong drops any fraction, so 9.99 becomes 9.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object LastUpdatedField : MutablePropertyReference1Impl
    (Series::class.java, "lastUpdated", "getLastUpdated()J", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).lastUpdated
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).lastUpdated = (value as Number).toLong()
    }

}
