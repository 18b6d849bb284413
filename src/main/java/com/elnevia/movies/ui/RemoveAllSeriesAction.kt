/*
 * Confirm handler for deleting a series. It removes every download for one series, notifies the
 * caller with that series ID, and then closes the confirmation.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager

internal class RemoveAllSeriesAction(
    private val downloadedSeries: DownloadedSeries,
    private val downloadStateManager: DownloadStateManager,
    private val downloadedContentManager: DownloadedContentManager,
    private val onSeriesRemoved: (Int) -> Unit,
    private val showDeleteConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        removeAllDownloadsForSeries(
            downloadedSeries.series.seriesID,
            downloadStateManager,
            downloadedContentManager
        )
        // This is called only after removeAllDownloadsForSeries returns, with the same ID that was
        // passed for removal.
        onSeriesRemoved(downloadedSeries.series.seriesID)
        // The flag is cleared last, so the popup stays open until removal and the callback have
        // both run.
        showDeleteConfirmation.value = false
    }
}
