/*
 * Shows where a download will be saved, as padded white text.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.ui.theme.ElneViaWhite
@Composable
private fun DownloadLocationPathText(
    selectedLocation: DownloadLocation,
    defaultPath: String,
) {
    // A null path on the location shows defaultPath instead; a non-null path, even an empty one,
    // is shown as it is.
    val pathText = selectedLocation.path ?: defaultPath
    Text(
        text = pathText,
        modifier = Modifier.padding(8.dp),
        color = ElneViaWhite
    )
}
