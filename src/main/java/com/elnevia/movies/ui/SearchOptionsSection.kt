/*
 * Renders the "Search In:" part of a lazy list: a horizontal row with one chip per entry in
 * currentSearchOptions, then a summary of the selected options. Each chip adds or removes its
 * option in selectedSearchOptions. Deselecting "Genre" also resets the genre filter. The selection
 * lists are snapshot state owned by the caller, so edits made here cause recomposition wherever
 * those lists are read.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class SearchOptionsSection(
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val currentSearchOptions: List<String>,
    private val screen: SearchContentScreen,
    private val selectedGenres: SnapshotStateList<String>,
    private val showGenreDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "Search In:", color = ElneViaWhite, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 8.dp)) {
                // Chips are built by index. If currentSearchOptions holds duplicates, each copy
                // gets a chip, but they share one selection because selection is checked by value.
                items(currentSearchOptions.size) { index ->
                    val option = currentSearchOptions[index]
                    // The toggle lambda is remembered per option and is only rebuilt when the
                    // option at that index changes.
                    screen.SearchOptionChip(option = option, isSelected = selectedSearchOptions.contains(option), onToggle = remember(option) {
                        {
                            if (selectedSearchOptions.contains(option)) {
                                // remove takes out only the first match, and add can never create
                                // a second copy here, so each option appears at most once.
                                selectedSearchOptions.remove(option)
                                // Deselecting Genre resets the genre filter and closes its dialog
                                if (option == "Genre") { selectedGenres.clear(); selectedGenres.add("All"); showGenreDialog.value = false }
                            } else { selectedSearchOptions.add(option) }
                        }
                    })
                }
            }
            if (selectedSearchOptions.isNotEmpty()) {
                // Genre is left out of the summary. For example, with A and Genre selected the
                // text reads "Searching in: A". With only Genre selected, no summary is shown.
                val nonGenre = selectedSearchOptions.filter { it != "Genre" }
                if (nonGenre.isNotEmpty()) {
                    Text(text = "Searching in: ${nonGenre.joinToString(", ")}", color = ElneViaLightGray.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
                }
            }
        }
    }
}
