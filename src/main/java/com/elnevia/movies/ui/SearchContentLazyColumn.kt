/*
 * Builds the rows of the search screen's lazy list, choosing the layout from the selected content
 * type. When invoked with a LazyListScope, it first adds the content-type tab and last adds the
 * snackbar host. For "Movies", each row in between comes from a helper item class. Any other type
 * builds the option chips and genre card inline. No state is created here: chip toggles and dialog
 * flags write straight into the caller's snapshot lists and values, and the Genre checks read
 * those same values to decide which rows exist.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
/**
 * Holds only references to caller-owned state, so every write here changes the state seen by
 * whichever composable hoisted it.
 */
internal class SearchContentLazyColumn(
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val selectedContentType: MutableState<String>,
    private val searchQuery: MutableState<TextFieldValue>,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val currentSearchOptions: List<String>,
    private val screen: SearchContentScreen,
    private val selectedGenres: SnapshotStateList<String>,
    private val showGenreDialog: MutableState<Boolean>,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>,
    private val showCategoryDialog: MutableState<Boolean>,
    private val isSubmitEnabled: State<Boolean>,
    private val snackbarHostState: SnackbarHostState
) : Function1<LazyListScope, kotlin.Unit> {

    /**
     * Rows are added in display order, and the branch and Genre checks are evaluated while the
     * list content is built, so rows appear or vanish only when that content is built again.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            ContentTypeTabItem(selectedContentType)
        }
        // Exact, case-sensitive match: any other value, including "movies", takes the inline
        // layout below.
        if (selectedContentType.value == "Movies") {
            lazyListScope.item {
                SearchFieldItem(searchQuery, focusManager, keyboardController)(this)
            }
            lazyListScope.item {
                SearchOptionsSection(selectedSearchOptions, currentSearchOptions, screen, selectedGenres, showGenreDialog)(this)
            }
            // The genre row exists only while "Genre" is among the selected options.
            if (selectedSearchOptions.contains("Genre")) {
                lazyListScope.item {
                    GenreSelectionItem(screen, selectedGenres, showGenreDialog)(this)
                }
            }
            lazyListScope.item {
                // These two helpers are used through a Content() member rather than invoked
                // directly, and only this branch shows the category selector and passes
                // selectedSearchCategory to the button.
                with(CategorySelectionItem(screen, selectedSearchCategory, showCategoryDialog)) { Content() }
            }
            lazyListScope.item {
                with(SearchButtonItem(screen, keyboardController, isSubmitEnabled, selectedSearchOptions, selectedGenres, searchQuery, selectedSearchCategory)) { Content() }
            }
        } else {
            lazyListScope.item {
                SearchFieldItem(searchQuery, focusManager, keyboardController)(this)
            }
            lazyListScope.item {
                Column(
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {
                    Text(
                        text = "Search In:",
                        style = MaterialTheme.typography.titleMedium,
                        color = ElneViaWhite,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(bottom = 8.dp)
                    ) {
                        // Each option becomes a chip whose selected look is read from
                        // selectedSearchOptions, and toggling edits that list in place.
                        items(currentSearchOptions) { option ->
                            screen.SearchOptionChip(
                                option = option,
                                isSelected = selectedSearchOptions.contains(option),
                                onToggle = {
                                    if (selectedSearchOptions.contains(option)) {
                                        selectedSearchOptions.remove(option)
                                        // Deselecting Genre also empties selectedGenres, so no
                                        // genres stay chosen once the genre card below stops being
                                        // added.
                                        if (option == "Genre") {
                                            selectedGenres.clear()
                                        }
                                    } else {
                                        // A list would accept duplicates, but the contains check
                                        // above keeps each option in it at most once.
                                        selectedSearchOptions.add(option)
                                    }
                                }
                            )
                        }
                    }
                    // The label leaves Genre out: selecting only Genre shows no label, while Genre
                    // plus one other option shows just that other option.
                    if (selectedSearchOptions.isNotEmpty() && selectedSearchOptions.filter { it != "Genre" }.isNotEmpty()) {
                        val otherOptions = selectedSearchOptions.filter { it != "Genre" }
                        Text(
                            text = "Selected: ${otherOptions.joinToString(", ")}",
                            style = MaterialTheme.typography.bodySmall,
                            color = ElneViaRed,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
            }
            if (selectedSearchOptions.contains("Genre")) {
                lazyListScope.item {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        // Tapping the card only sets showGenreDialog to true; nothing in this
                        // class sets it back.
                        screen.GenreSelectionCard(
                            selectedGenres = selectedGenres,
                            onShowDialog = { showGenreDialog.value = true }
                        )
                    }
                }
            }
            // The submit helper gets the same arguments as in the Movies branch, minus the
            // category.
            lazyListScope.item {
                SearchSubmitButtonItem(screen, keyboardController, isSubmitEnabled, selectedSearchOptions, selectedGenres, searchQuery)(this)
            }
        }
        // The snackbar host is added in both branches as the final row, so it sits after the other
        // rows and scrolls with them.
        lazyListScope.item {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
            )
        }
    }
}
