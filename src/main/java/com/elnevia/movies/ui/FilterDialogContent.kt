/*
 * Renders the body of a filter dialog: a row of chips picks the filter category, a grid below lets
 * the user toggle individual options, and three buttons apply, reset or cancel. All state arrives
 * as MutableState holders from the caller. Chip clicks and item toggles write straight back into
 * that state, so it survives recomposition of this content. The caller supplies currentList and
 * the loading flag, and neither is changed here. Toggled items collect in a pending set, which is
 * passed together with the selected type to the apply action.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

// Card content of the filter dialog; the state is owned by the dialog itself.
@Composable
internal fun ColumnScope.FilterDialogContent(
    onApplyFilter: (ActiveFilter?) -> Unit,
    onDismiss: () -> Unit,
    selectedTypeState: MutableState<FilterType>,
    tempSelectedItemsState: MutableState<Set<FilterItem>>,
    currentList: List<FilterItem>,
    isLoadingState: MutableState<Boolean>,
) {
    // Property delegation through getValue and setValue lets the body read and assign the holders
    // like plain variables. Each assignment updates the caller's state and triggers recomposition.
    // Loading is delegated with val, so this content can only read it.
    var selectedType by selectedTypeState
    var tempSelectedItems by tempSelectedItemsState
    val isLoading by isLoadingState

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
    ) {
        Text(
            text = "Filter By",
            color = ElneViaWhite,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
        ) {
            // One chip per enum entry, keyed by name so each chip keeps its identity if the entry
            // order changes. A click only switches selectedType and leaves the pending item set
            // untouched, so picks made under one type are still there after switching.
            items(FilterType.entries, key = { it.name }) { type ->
                val isSelected = type == selectedType

                // Only the selected chip gets a check mark, because trailingIcon is null for every
                // other chip; its border also turns red.
                FilterChip(
                    selected = isSelected,
                    onClick = {
                        selectedType = type
                    },
                    label = { Text(type.displayName) },
                    modifier = Modifier.padding(vertical = 2.dp),
                    trailingIcon = if (isSelected) {
                        { Icon(Icons.Default.Check, contentDescription = "Selected", modifier = Modifier.size(18.dp)) }
                    } else {
                        null
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = ElneViaRed.copy(alpha = 0.3f),
                        selectedLabelColor = ElneViaWhite,
                        selectedTrailingIconColor = ElneViaRed,
                        labelColor = ElneViaWhite,
                        disabledContainerColor = ElneViaGray.copy(alpha = 0.3f),
                        disabledLabelColor = ElneViaLightGray
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        borderColor = if (isSelected) ElneViaRed else ElneViaLightGray,
                        enabled = true,
                        selected = isSelected
                    )
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // A weight with fill = false lets the box shrink to its content but never take more than
        // the height left after the header and buttons. A long option list therefore scrolls
        // inside it instead of pushing the buttons out of the card.
        Box(modifier = Modifier.weight(1f, fill = false)) {
            // Loading wins over the list: while the flag is set only the spinner shows, even if
            // currentList already has items. An empty list that is not loading shows the "No
            // options available." text.
            if (isLoading) {
                CircularProgressIndicator(
                    color = ElneViaRed,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else if (currentList.isNotEmpty()) {

                val chunkSize = 5
                // chunked splits the list in order, so 12 items become rows of 5, 5 and 2, and the
                // last row is padded by the repeat below.
                val chunkedList = currentList.chunked(chunkSize)

                LazyColumn {
                    // Rows have no key, so each row is identified by its position in the chunked
                    // list.
                    items(chunkedList) { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            // Use Start as we are filling the boxes
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Selection is matched by name rather than by equality of the whole
                            // FilterItem, so a different instance with the same name still shows
                            // as selected.
                            rowItems.forEach { item ->
                                val isSelected = tempSelectedItems.any { it.name == item.name }
                                FilterItemRow(
                                    item = item,
                                    isSelected = isSelected,
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(vertical = 2.dp)
                                ) {
                                    // The toggle builds a new Set instead of changing the old one,
                                    // and assigning that new instance is what lets the
                                    // MutableState see the change and recompose. Removing drops
                                    // every pending entry with that name. Adding uses Set plus,
                                    // which skips an item only when it is equal to one already
                                    // present.
                                    val newSet = if (isSelected) {
                                        tempSelectedItems.filterNot { it.name == item.name }.toSet()
                                    } else {
                                        tempSelectedItems + item
                                    }
                                    tempSelectedItems = newSet

                                }
                            }
                            // Pad a short last row so the cells keep equal widths
                            repeat(chunkSize - rowItems.size) {
                                // Each spacer takes the same weight as a real cell, so a row of 2
                                // items plus 3 spacers gives every item one fifth of the width.
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

            } else {
                // Reached only when loading is false and currentList is empty.
                Text(
                    "No options available.",
                    color = ElneViaGray,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))

        // Apply commits the pending selections under the visible type (none clears the filter),
        // then closes the dialog.
        Button(
            onClick = ApplyFilterAction(onApplyFilter, onDismiss, tempSelectedItemsState, selectedTypeState),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = ElneViaRed,
                contentColor = ElneViaWhite
            )
        ) {
            Text("Apply Filter")
        }
        Spacer(modifier = Modifier.height(8.dp))

        // Reset clears the pending set and the applied filter at once, so it takes effect
        // without pressing Apply.
        OutlinedButton(
            onClick = ClearFilterAction(onApplyFilter, onDismiss, tempSelectedItemsState),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = ElneViaBlack,
                contentColor = ElneViaLightGray
            ),
            border = BorderStroke(1.dp, ElneViaLightGray)
        ) {
            Text("Reset")
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Cancel only calls onDismiss. The pending set and selected type stay as they are in the
        // caller's state.
        OutlinedButton(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = ElneViaBlack,
                contentColor = ElneViaRed
            ),
            border = BorderStroke(2.dp, ElneViaRed)
        ) {
            Text("Cancel")
        }


    }

}
