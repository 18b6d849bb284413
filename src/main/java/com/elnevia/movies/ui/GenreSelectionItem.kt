package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

private class GenreSelectionItem(
    private val screen: SearchContentScreen,
    private val selectedGenres: SnapshotStateList<String>,
    private val showGenreDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        screen.GenreSelectionCard(
            selectedGenres = selectedGenres,
            onOpenDialog = remember { { showGenreDialog.value = true } }
        )
    }
}
