/*
 * Back-arrow button for the top app bar; pressing it calls finish on the screen.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class RenderContentTopAppBarNavigationIcon(
    private val screen: WatchedVideosListScreen
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { screen.finish() }) {
            // A null contentDescription gives the icon no spoken label for accessibility services.
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
