/*
 * Draws a single-line dialog label that is cut off with an ellipsis when too long. It turns
 * semibold while its index matches the shared selected index, which
 * SeriesImdbInfoDialogSelectAction writes.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

internal class SeriesImdbInfoDialogLabel(
    private val index: Int,
    private val label: String,
    private val selectedIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // Reading selectedIndex.value during composition makes each label recompose whenever the
        // selection changes.
        val fontWeight = if (index == selectedIndex.value) {
                FontWeight.SemiBold
            } else {
                FontWeight.Normal
            }
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = fontWeight),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
