/*
 * Exposes Series.imdbLink as a mutable property reference: get and set both cast the untyped
 * receiver to Series, and set accepts only a String value.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ImdbLinkField : MutablePropertyReference1Impl
    (Series::class.java, "imdbLink", "getImdbLink()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).imdbLink
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).imdbLink = value as String
    }

}
