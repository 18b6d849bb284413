/*
 * Composable confirm button of the delete popup. Each composition builds a RemoveAllSeriesAction
 * from this button's series, managers, callback and flag, and passes it to Button as onClick.
 * Pressing it removes the series' downloads, reports the series ID and hides the popup. Unlike the
 * cancel button, its container uses PopupButtonColor.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor

internal class RemoveAllButton(
    private val downloadedSeries: DownloadedSeries,
    private val downloadStateManager: DownloadStateManager,
    private val downloadedContentManager: DownloadedContentManager,
    private val onSeriesRemoved: (Int) -> Unit,
    private val showDeleteConfirmation: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Button(
            onClick = RemoveAllSeriesAction(
                downloadedSeries = downloadedSeries,
                downloadStateManager = downloadStateManager,
                downloadedContentManager = downloadedContentManager,
                onSeriesRemoved = onSeriesRemoved,
                showDeleteConfirmation = showDeleteConfirmation
            ),
            colors = ButtonDefaults.buttonColors(
                containerColor = PopupButtonColor,
                contentColor = PopupButtonTextColor
            ),
            content = { Text("Delete") }
        )
    }
}
