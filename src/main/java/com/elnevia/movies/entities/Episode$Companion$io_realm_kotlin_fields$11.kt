/*
 * Property reference for Episode.showInDashboard. set is a plain Boolean cast with no Number
 * conversion, so an Int 1 throws ClassCastException.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EpisodeShowInDashboard : MutablePropertyReference1Impl(Episode::class.java, "showInDashboard", "getShowInDashboard()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Episode).showInDashboard
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Episode).showInDashboard = value as Boolean
    }
}
