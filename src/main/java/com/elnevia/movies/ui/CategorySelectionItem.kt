/*
 * Renders the list row that shows the selected search category as a card, reading the category
 * from shared state and handing the card an action tied to the dialog-visibility flag.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CategorySelectionItem(
    private val screen: SearchContentScreen,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>,
    private val showCategoryDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val category = selectedSearchCategory.value
        // With no keys, the action is created once for this item's place in the composition and
        // keeps the first showCategoryDialog holder it captured.
        val onOpenDialog = remember {
            OpenCategoryDialogAction(
                showCategoryDialog = showCategoryDialog
            )
        }

        // Tapping the card opens the category dialog.
        screen.CategorySelectionCard(
            selectedCategory = category,
            onShowDialog = onOpenDialog
        )
    }
}
