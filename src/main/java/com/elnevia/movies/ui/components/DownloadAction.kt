/*
 * Builds a no-argument download action that reads the selected resolution from shared Compose
 * state only when invoked, then passes it with the location fixed at construction.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.ui.model.DownloadLocation

internal class DownloadAction(
    private val onDownload: (ContentResolution, DownloadLocation) -> Unit,
    private val selectedDownloadLocation: DownloadLocation,
    private val selectedFileDelegate: MutableState<ContentResolution?>
) : () -> Unit {
    override fun invoke() {
        // With no resolution selected, the call is skipped, so the callback never gets null.
        if (selectedFileDelegate.value != null) {
            onDownload.invoke(
                selectedFileDelegate.value!!,
                selectedDownloadLocation
            )
        }
    }

}
