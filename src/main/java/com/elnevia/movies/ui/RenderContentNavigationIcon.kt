/*
 * Composable callable that draws the screen's top app bar navigation icon, tinted TextPrimary and
 * described as "Back" for accessibility.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.TextPrimary

class RenderContentNavigationIcon(
    private val screen : WatchedVideosListScreen
) {

    @Composable
    operator fun invoke(){
        Icon(
            imageVector = screen.topAppBarNavigationIcon(),
            contentDescription = "Back",
            tint = TextPrimary
        )
    }
}
