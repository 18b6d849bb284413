/*
 * Wraps the screen's SnackbarHostState in a list item, so queued snackbars show inside the list
 * wherever this item is placed.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class SnackbarHostItem(
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
            SnackbarHost(hostState = snackbarHostState, modifier = Modifier)
    }
}
