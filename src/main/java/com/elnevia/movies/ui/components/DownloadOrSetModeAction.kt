/*
 * Runs a two-step press over shared Compose state: with a resolution selected, the first press
 * switches the mode to "download", and a press made in that mode calls the download callback with
 * the selection and the fixed location.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.ui.model.DownloadLocation

internal class DownloadOrSetModeAction(
    private val onDownload: (ContentResolution, DownloadLocation) -> Unit,
    private val selectedDownloadLocation: DownloadLocation,
    private val selectedFileDelegate: MutableState<ContentResolution?>,
    private val actionModeDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // With nothing selected, neither the mode nor the callback is touched.
        if (selectedFileDelegate.value != null) {
            if (actionModeDelegate.value != "download") {
                actionModeDelegate.value = "download"
            } else {
                onDownload.invoke(
                    selectedFileDelegate.value!!,
                    selectedDownloadLocation
                )
            }
        }
    }
}
