/*
 * Loads a series onto the screen by delegating to loadSeriesFromAPI.
 */
package com.elnevia.movies.ui

internal fun SeriesDetailsScreen.loadSeriesDataAction(seriesID: Int) {
    loadSeriesFromAPI(seriesID)
}
