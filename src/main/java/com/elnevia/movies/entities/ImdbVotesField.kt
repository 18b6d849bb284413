/*
 * Gives untyped get and set access to Series.imdbVotes; set converts any Number with toInt, so a
 * Double 12.9 is truncated to 12.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ImdbVotesField : MutablePropertyReference1Impl
    (Series::class.java, "imdbVotes", "getImdbVotes()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).imdbVotes
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).imdbVotes = (value as Number).toInt()
    }

}
