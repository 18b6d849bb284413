package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class CategorySelectionItem(
    private val screen: SearchContentScreen,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>,
    private val showCategoryDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the value here makes this item recompose whenever the selected category changes.
        val category = selectedSearchCategory.value
        // Created once for this item; it holds the state object, so it always acts on the current
        // dialog flag.
        val onDismiss = remember {
            CategoryDialogDismissAction(
                showCategoryDialog = showCategoryDialog
            )
        }

        // Selecting a category runs the dismiss action, so a pick also closes the dialog.
        screen.CategorySelectionCard(
            category = category,
            onCategorySelected = onDismiss
        )
    }
}
