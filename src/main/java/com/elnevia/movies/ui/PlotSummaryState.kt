/*
 * Four exclusive plot-summary states; only Success carries data, the summary strings.
 */
package com.elnevia.movies.ui

sealed class PlotSummaryState {
    object Loading : PlotSummaryState()
    object Empty : PlotSummaryState()
    object Error : PlotSummaryState()
    data class Success(val summaries: List<String>) : PlotSummaryState()
}
