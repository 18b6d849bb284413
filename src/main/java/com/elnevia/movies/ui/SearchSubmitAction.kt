package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue

internal class SearchSubmitAction(
    private val screen: SearchContentScreen,
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val selectedGenres: SnapshotStateList<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchQuery: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
            // Query text and the selection lists are read when clicked, not when built, so a
            // remembered instance still submits current input.
            val search = screen.buildSearchParams(
                searchQuery.value.text,
                selectedSearchOptions,
                selectedGenres
            )
            // The keyboard is hidden after the search is submitted; a null controller leaves it
            // shown.
            screen.submitSeriesSearch(search)
            keyboardController?.hide()
        }
}
