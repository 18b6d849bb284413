/*
 * Emits one tab per title; the tab at the screen's selected index is marked selected, and each
 * click stores its own index.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable

internal class RenderContentTabs(
    private val tabs: List<String>,
    private val screen: WatchedVideosListScreen
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, tab ->
            Tab(
                selected = index == screen.selectedTabIndex.intValue,
                onClick = RenderContentTabClick(screen, index)
            ) {
                // this is the tab content's ColumnScope receiver.
                RenderContentTabLabel(tab)(this)
            }
        }
    }
}
