/*
 * Runs a search when invoked. It builds search parameters on the screen from the query text and
 * the two selected lists, sends them to the movie or the series submit path, then hides the soft
 * keyboard.
 */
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
    private val searchQuery: MutableState<TextFieldValue>,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>? = null,
) : () -> Unit {
    override fun invoke() {
            // The query text is read here when the action runs, so an action built earlier still
            // sees later edits.
            val search = screen.buildSearchParams(
                searchQuery.value.text,
                selectedSearchOptions,
                selectedGenres
            )
            // A movie search carries its category: passes the category's inner value, not the
            // category itself. Without one the search goes to the series results.
            if (selectedSearchCategory != null) {
                screen.submitSearch(
                    searchParams = search,
                    searchCategory = selectedSearchCategory.value.value
                )
            } else {
                screen.submitSeriesSearch(search)
            }
            // Hiding comes after either submit call, so it happens on both paths; a null
            // controller leaves the keyboard as it is.
            keyboardController?.hide()
        }
}
