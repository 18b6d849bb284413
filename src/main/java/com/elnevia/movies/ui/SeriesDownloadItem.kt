/*
 * Renders one cell of a grid of downloaded series. The grid passes an index, the matching series
 * is taken from items, and SeriesDownloadCard shows it using the shared managers. When the card
 * reports a removal, RemoveDownloadedSeries writes a filtered list back into downloadedSeries.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager

internal class SeriesDownloadItem(
    private val items: List<DownloadedSeries>,
    private val activity: ActivityBase,
    private val downloadStateManager: DownloadStateManager,
    private val downloadedContentManager: DownloadedContentManager,
    private val downloadedSeries: MutableState<List<DownloadedSeries>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        SeriesDownloadCard(
            activity = activity,
            series = items[index],
            downloadStateManager = downloadStateManager,
            downloadedContentManager = downloadedContentManager,
            onSeriesRemoved = remember { RemoveDownloadedSeries(downloadedSeries) }
        )
    }
}
