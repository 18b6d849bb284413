package com.elnevia.movies.ui

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.DownloadStateManager

/**
 * Equality compares the series, the whole state list and the summary.
 */
internal data class DownloadedSeries(
    val series: Series,
    val downloadStates: List<DownloadState>,
    val summary: DownloadStateManager.SeriesDownloadSummary
)
