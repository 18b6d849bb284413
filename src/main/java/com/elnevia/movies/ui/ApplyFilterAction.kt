package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.FilterItem

// Applies the selected items as a filter, or clears the filter when nothing is selected, then closes the dialog.
internal fun ApplyFilterAction(onApplyFilter: (ActiveFilter?) -> Unit, onDismiss: () -> Unit, tempSelectedItemsDelegate: MutableState<Set<FilterItem>>, selectedTypeDelegate: MutableState<FilterType>): () -> Unit {
    return {
        // An empty selection gives null, which clears the filter instead of applying one with no
        // items.
        val filter = if (tempSelectedItemsDelegate.value.isNotEmpty()) {
            ActiveFilter(type = selectedTypeDelegate.value, selectedItems = tempSelectedItemsDelegate.value)
        } else null
        onApplyFilter(filter)
        onDismiss()
    }
}
