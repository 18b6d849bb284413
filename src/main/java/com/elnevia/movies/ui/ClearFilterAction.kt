package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.FilterItem

// Removes the active filter, resets the temporary selection and closes the dialog.
internal fun ClearFilterAction(onApplyFilter: (ActiveFilter?) -> Unit, onDismiss: () -> Unit, tempSelectedItemsDelegate: MutableState<Set<FilterItem>>): () -> Unit {
    return {
        onApplyFilter(null)
        // Reset so the dialog reopens with nothing checked.
        tempSelectedItemsDelegate.value = emptySet()
        onDismiss()
    }
}
