/*
 * Emits one Tab per title, and the tab whose position equals the screen's selectedTabIndex is
 * marked selected. A click writes that tab's index back into the shared state, which TabIndicator
 * also reads, so the highlight and the indicator both follow it.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// TabRow content: one tab per title, selecting a tab stores its index on the screen.
internal class TabRowContent(
    private val tabs: List<String>,
    private val screen: WatchLaterVideosScreen,
) {
    @Composable
    operator fun invoke() {
        // Indices follow list order, so the title at position 0 maps to selectedTabIndex 0. An
        // empty list emits no tabs.
        tabs.forEachIndexed { index, tab ->
            Tab(
                selected = index == screen.selectedTabIndex.intValue,
                onClick = { screen.selectedTabIndex.intValue = index },
                content = {
                    Text(
                        text = tab,
                        modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
                    )
                }
            )
        }
    }
}
