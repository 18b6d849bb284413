/*
 * Renders the genre selection card for a lazy list item. It passes on the caller's shared genre
 * list and a callback that sets the genre dialog flag to true.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class GenreSelectionItem(
    private val screen: SearchContentScreen,
    private val selectedGenres: SnapshotStateList<String>,
    private val showGenreDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        screen.GenreSelectionCard(
            selectedGenres = selectedGenres,
            onShowDialog = remember { { showGenreDialog.value = true } }
        )
    }
}
