/*
 * Exposes Series.seriesTags, a RealmList according to the getter descriptor, through a mutable
 * property reference that casts the receiver to Series.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesTagsField : MutablePropertyReference1Impl
    (Series::class.java, "seriesTags", "getSeriesTags()Lio/realm/kotlin/types/RealmList;", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesTags
    // The cast checks only the RealmList type, so a list holding non-String elements is stored
    // without an error at this point.
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesTags = value as RealmList<String>
    }

}
