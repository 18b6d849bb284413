package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesRuntimeField : MutablePropertyReference1Impl
    (Series::class.java, "seriesRuntime", "getSeriesRuntime()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).seriesRuntime
    // Long values beyond Int range wrap silently under toInt rather than throwing.
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesRuntime = (value as Number).toInt()
    }

}
