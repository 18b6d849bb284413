/*
 * Places a white underline at the screen's selected tab, reading the same index state that tab
 * clicks write.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.ui.theme.ElneViaWhite
internal class RenderContentTabIndicator(
    private val screen: WatchedVideosListScreen
) {
    // Draws the indicator under the currently selected tab.
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        with(TabRowDefaults) {
            // The selected index must be a valid position in tabPositions, or the list lookup
            // throws.
            SecondaryIndicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[screen.selectedTabIndex.intValue]),
                color = ElneViaWhite
            )
        }
    }
}
