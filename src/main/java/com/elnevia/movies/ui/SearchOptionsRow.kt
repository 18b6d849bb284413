/*
 * Adds one lazy-list item per search option, each drawn as a chip by the screen and marked
 * selected when selectedSearchOptions holds that option. Tapping a chip adds or removes the
 * option.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private fun LazyListScope.SearchOptionsRow(
    screen: SearchContentScreen,
    currentSearchOptions: List<String>,
    selectedSearchOptions: SnapshotStateList<String>,
    selectedGenres: SnapshotStateList<String>,
    showGenreDialog: MutableState<Boolean>
) {
    // An empty option list adds no items.
    items(currentSearchOptions.size) { index ->
        val option = currentSearchOptions[index]
        screen.SearchOptionChip(
            option = option,
            isSelected = selectedSearchOptions.contains(option),
            onToggle = {
                if (selectedSearchOptions.contains(option)) {
                    selectedSearchOptions.remove(option)
                    // Only "Genre" has extra cleanup: genres reset to the single entry "All" and
                    // the genre dialog is hidden. Other options are just removed.
                    when (option) {
                        "Genre" -> {
                            selectedGenres.clear()
                            selectedGenres.add("All")
                            showGenreDialog.value = false
                        }
                    }
                } else {
                    selectedSearchOptions.add(option)
                }
            }
        )
    }
}
