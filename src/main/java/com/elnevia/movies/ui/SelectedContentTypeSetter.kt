package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

/**
 * Action for updating selected content type based on tab index.
 */
internal class SelectedContentTypeSetter(private val selectedContentType: MutableState<String>) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        // Tab 0 is Movies. Every other index, including negatives, maps to Series.
        selectedContentType.value = if (it == 0) "Movies" else "Series"
    }
}
