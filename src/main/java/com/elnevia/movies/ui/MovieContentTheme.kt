/*
 * A composable that draws the content player inside the app theme; unlike setupEpisodeContent, it
 * does not call setContent itself.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.ElneViaTheme

@Composable
internal fun MoviePlayerScreen.MovieContentTheme() {
    ElneViaTheme {
        RenderContentPlayer()
    }
}
