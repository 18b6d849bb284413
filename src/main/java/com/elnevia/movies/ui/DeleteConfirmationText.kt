/*
 * Composable body text for the delete confirmation. It names the series and warns that both the
 * download records and the files will be deleted.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DeleteConfirmationText(private val downloadedSeries: DownloadedSeries) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Remove all downloaded episodes for \"${downloadedSeries.series.seriesName}\"? This will delete both the download records and the physical files.")
    }
}
