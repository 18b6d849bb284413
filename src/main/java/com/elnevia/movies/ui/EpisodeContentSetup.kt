/*
 * Sets the player screen's Compose content to the content player wrapped in the app theme.
 */
package com.elnevia.movies.ui

import androidx.activity.compose.setContent
import com.elnevia.movies.ui.theme.ElneViaTheme

internal fun MoviePlayerScreen.setupEpisodeContent() {
    setContent {
        ElneViaTheme {
            RenderContentPlayer()
        }
    }
}
