package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesGenresField : MutablePropertyReference1Impl
    (Series::class.java, "seriesGenres", "getSeriesGenres()Lio/realm/kotlin/types/RealmList;", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesGenres
    // The element type goes unchecked: the cast to RealmList<String> is erased at run time.
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesGenres = value as RealmList<String>
    }

}
