/*
 * Reads and writes Series.seriesPlot for an untyped receiver, which must be a Series; set passes
 * the value on only after a successful cast to String.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SeriesPlotField : MutablePropertyReference1Impl
    (Series::class.java, "seriesPlot", "getSeriesPlot()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Series).seriesPlot
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).seriesPlot = value as String
    }

}
