/*
 * Emits into a lazy list one row per filter item, showing a checkbox, the item name and its count,
 * then a divider. Each row reads and writes the temporary selection held in
 * tempSelectedItemsDelegate, the kind of state ApplyFilterAction turns into a filter and
 * ClearFilterAction empties. Tapping anywhere on a row adds the item if absent or removes it if
 * present, and the checkbox redraws from that state.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary

// One checkable row per filter item; tapping the row toggles it in the temporary selection.
private fun LazyListScope.FilterDialogLazyColumnContent(currentList: List<FilterItem>, tempSelectedItemsDelegate: MutableState<Set<FilterItem>>) {
    // Rows are keyed by name, so two items with the same name would give duplicate keys, which the
    // lazy list rejects.
    items(
        items = currentList,
        key = { it.name }
    ) { filterItem ->
        val onToggleSelection = remember(filterItem) {
            {
                // The value is read at tap time, not when the lambda is remembered, so the toggle
                // always works on the latest selection.
                val currentSet = tempSelectedItemsDelegate.value
                if (currentSet.contains(filterItem)) {
                    // A new set is assigned instead of mutating the old one, so the state sees a
                    // changed value and recomposes.
                    tempSelectedItemsDelegate.value = currentSet - filterItem
                } else {
                    tempSelectedItemsDelegate.value = currentSet + filterItem
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggleSelection)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val isSelected = tempSelectedItemsDelegate.value.contains(filterItem)
            // The checkbox only displays the state; taps are handled by the row's clickable
            // modifier.
            Checkbox(
                checked = isSelected,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = ElneViaRed,
                    uncheckedColor = ElneViaLightGray,
                    checkmarkColor = ElneViaWhite
                )
            )
            Spacer(modifier = Modifier.width(16.dp))
            // The weight lets the name fill the free width and pushes the count to the row's end.
            Text(
                text = filterItem.name,
                style = MaterialTheme.typography.bodySmall,
                color = TextPrimary,
                modifier = Modifier.weight(1f)
            )
            // A count of 12 is shown as "(12)".
            Text(
                text = "(${filterItem.count})",
                style = MaterialTheme.typography.bodySmall,
                color = ElneViaGray
            )
        }
        HorizontalDivider(color = ElneViaGray.copy(alpha = 0.4f))
    }
}
