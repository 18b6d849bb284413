/*
 * Drops each downloaded series whose ID matches from the shared state list; assigning a new list
 * lets Compose readers see the change.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class RemoveDownloadedSeries(
    private val downloadedSeries: MutableState<List<DownloadedSeries>>
) : (Int) -> Unit {
    override fun invoke(seriesId: Int) {
        downloadedSeries.value = downloadedSeries.value.filter { it.series.seriesID != seriesId }
    }
}
