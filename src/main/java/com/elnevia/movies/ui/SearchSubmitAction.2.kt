package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue

private class SearchSubmitAction(
    private val screen: SearchContentScreen,
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val selectedGenres: SnapshotStateList<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchQuery: MutableState<TextFieldValue>,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>,
) : () -> Unit {
    override fun invoke() {
        // State is read when invoked, not when built, so a remembered instance submits the current
        // query, options and genres.
        val params = screen.buildSearchParams(
            searchQuery = searchQuery.value.text,
            selectedSearchOptions = selectedSearchOptions,
            selectedGenres = selectedGenres
        )
        // Passes the category's inner value, not the category itself.
        screen.submitSearch(
            params = params,
            category = selectedSearchCategory.value.value
        )
        // Hiding the keyboard is skipped when no controller is available.
        keyboardController?.hide()
    }
}
