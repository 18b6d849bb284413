/*
 * Draws one filter option as a checkbox beside its name, with the whole row responding to taps.
 * The row never changes selection itself. The checkbox only mirrors isSelected, and the caller
 * flips the selection in onClick and recomposes with the new value.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary

// One cell of the filter dialog's option grid (FilterDialogContent); tapping the cell toggles the item.
@Composable
internal fun FilterItemRow(
    item: FilterItem,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Chaining clickable onto the caller's modifier keeps the caller's layout settings. It also
    // makes the whole row, not just the box, take the tap.
    Row(
        modifier = modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Display-only box: the row's clickable handles the tap.
        Checkbox(
            checked = isSelected,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(
                checkedColor = ElneViaRed,
                uncheckedColor = ElneViaLightGray,
                checkmarkColor = ElneViaWhite
            )
        )
        // A single line with an ellipsis keeps the cell one text line tall, however long the name
        // is.
        Text(
            text = item.name,
            style = MaterialTheme.typography.bodySmall,
            color = TextPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
