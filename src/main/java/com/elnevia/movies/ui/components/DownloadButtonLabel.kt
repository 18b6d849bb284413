/*
 * Shows the download button's text inside a row; reading the shared action-mode state here makes
 * the label recompose whenever that mode changes.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.DownloadButtonLabel(actionModeDelegate: MutableState<String?>) {
    when (actionModeDelegate.value) {
        "download" -> Text(text = "Download")
        else -> Text(text = "Download")
    }
}
