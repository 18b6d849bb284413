/*
 * Uses the wrapped series' ID as the grid item's key.
 */
package com.elnevia.movies.ui

object SeriesIdKey : (DownloadedSeries) -> Any {
    override fun invoke(series: DownloadedSeries): Any = series.series.seriesID
}
