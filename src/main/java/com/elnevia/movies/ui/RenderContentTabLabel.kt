/*
 * Renders one tab's title as text, used as the content of each tab built from the title list.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RenderContentTabLabel(
    private val tab: String
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Padding of 8 dp above and below sets the label's vertical spacing inside the tab.
        Text(
            text = tab,
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
        )
    }
}
