/*
 * The Z descriptor marks a boolean property; set casts the value to Boolean, so a Number such as 1
 * fails instead of being converted.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ShowInDashboardField : MutablePropertyReference1Impl
    (Series::class.java, "showInDashboard", "getShowInDashboard()Z", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).showInDashboard
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).showInDashboard = value as Boolean
    }

}
