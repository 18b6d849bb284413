/*
 * Renders a back-arrow icon button whose click runs ClearCacheAndFinishAction on the given screen,
 * so the movie cache is emptied before the screen finishes.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Navigation icon for the search screen - closes the screen (clearing the cache).
class CloseSearchIconContent(
    private val screen: SearchResultsScreenMovies,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // A new action object is built on each recomposition, holding only the screen reference.
        IconButton(
            onClick = ClearCacheAndFinishAction(screen),
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        )
    }
}
