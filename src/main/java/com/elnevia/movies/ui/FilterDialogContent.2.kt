/*
 * Renders the filter dialog as a composable lambda object: a dimmed full-screen layer that
 * dismisses on tap, with a centred card holding a title, the filter type menu, a content area and
 * an action footer. The content area shows a loading indicator, an empty message for the selected
 * type, or a selectable grid of the current items. Selection changes are written to
 * tempSelectedItems, a state owned by the caller that the footer also receives along with
 * onApplyFilter and onDismiss.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn

import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGreen
/**
 * The MutableState fields are read through .value inside invoke, so changes to them recompose the
 * dialog; currentList is a plain list fixed at construction, so showing a different list needs a
 * new instance.
 */
internal class FilterDialogContent(
    private val onDismiss: () -> Unit, // Action to dismiss the dialog
    private val dialogHeight: Dp, // Maximum height of the dialog card
    private val onApplyFilter: (ActiveFilter) -> Unit, // Action to apply the filter
    private val selectedType: MutableState<FilterType>,
    private val tempSelectedItems: MutableState<Set<FilterItem>>,
    private val currentList: List<FilterItem>,
    private val isLoading: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Use a Box to center the Card and have a full-screen background scrim
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ElneViaBlack.copy(alpha = 0.6f)) // Full-screen scrim
                .clickable(onClick = onDismiss), // Tapping the scrim dismisses the dialog
            contentAlignment = Alignment.Center
        ) {
            // The empty tap detector consumes taps inside the card, so they never reach the
            // scrim's clickable and do not dismiss the dialog.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .heightIn(max = dialogHeight)
                    .pointerInput(Unit) { detectTapGestures { } },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = ElneViaBlack.copy(alpha = 0.8f),
                )
            ) {
                TvLazyColumn(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    item {
                        Text(
                            text = "FILTROS",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            color = ElneViaGreen
                        )
                    }

                    item { FilterDialogMenuRow(selectedType) }

                    item {
                        // The fixed 300dp height keeps the dialog the same size whichever of the
                        // three states below is shown.
                        Box(modifier = Modifier.height(300.dp)) {
                            // Loading is checked first, so a non-empty list stays hidden while
                            // loading, and the empty message only appears once loading has
                            // finished.
                            when {
                                isLoading.value -> LoadingIndicator()
                                currentList.isEmpty() -> EmptyFilterList(selectedType.value)
                                else -> FilterGrid(
                                    items = currentList,
                                    selectedItems = tempSelectedItems.value,
                                    onToggleSelection = { item ->
                                        tempSelectedItems.value = if (tempSelectedItems.value.contains(item)) {
                                            tempSelectedItems.value - item
                                        } else {
                                            tempSelectedItems.value + item
                                        }
                                    }
                                )
                            }
                        }
                    }

                    // The footer receives the same selectedType and tempSelectedItems states, so
                    // it works on the selection built up in the grid above.
                    item { FilterDialogActionFooter(onDismiss, onApplyFilter, selectedType, tempSelectedItems) }
                }
            }
        }
    }
}
