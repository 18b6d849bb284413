/*
 * Provides ready-made empty screens for the downloaded movies and downloaded series lists, each
 * filling EnhancedEmptyState with a fixed icon and fixed text. The button label is set only when a
 * click handler is passed, so leaving out the handler hides the button.
 */
package com.elnevia.movies.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable

/**
 * Holds no state. It only groups the preset composables.
 */
object EmptyStates {
    
    @Composable
    fun NoMoviesDownloaded(
        onBrowseMoviesClick: (() -> Unit)? = null
    ) {
        // The \n in the subtitle splits it onto two centered lines.
        EnhancedEmptyState(
            icon = Icons.Filled.Info,
            title = "No Downloaded Movies",
            subtitle = "Movies you download will appear here.\nDownload your favorites to watch offline anytime.",
            actionText = if (onBrowseMoviesClick != null) "Browse Movies" else null,
            onActionClick = onBrowseMoviesClick
        )
    }
    
    @Composable
    fun NoSeriesDownloaded(
        onBrowseSeriesClick: (() -> Unit)? = null
    ) {
        // Uses PlayArrow rather than Info, so this screen looks different from the movies one.
        EnhancedEmptyState(
            icon = Icons.Filled.PlayArrow,
            title = "No Downloaded Series",
            subtitle = "Series with downloaded episodes will appear here.\nStart downloading episodes to build your offline library.",
            actionText = if (onBrowseSeriesClick != null) "Browse Series" else null,
            onActionClick = onBrowseSeriesClick
        )
    }
}
