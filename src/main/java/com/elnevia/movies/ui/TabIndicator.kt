/*
 * Draws a white secondary indicator placed under the tab whose index the screen holds in
 * selectedTabIndex.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// TabRow indicator slot: a white indicator under the selected tab.
internal class TabIndicator(
    private val screen: WatchLaterVideosScreen,
) {
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        // tabPositions is indexed directly, so selectedTabIndex must lie between 0 and the tab
        // count minus 1. Reading intValue here moves the indicator when the index changes.
        TabRowDefaults.SecondaryIndicator(
            modifier = Modifier.tabIndicatorOffset(
                tabPositions[screen.selectedTabIndex.intValue]
            ),
            color = Color.White
        )
    }
}
