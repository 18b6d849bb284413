/*
 * Holds four composable lambdas as fixed values. The first is a "Close" label for a row-scoped
 * slot. The other three are lists capped at a height of 500dp that show reviews, summary strings
 * and a single synopsis text.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.Review
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
internal object ComposableSingletonsImdbContentComponentsKt {

    /**
     * The RowScope receiver lets this lambda fill a row-based content slot, such as a button's
     * content slot.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text("Close", color = ElneViaLightGray)
    }

    /**
     * Each review becomes one ReviewCard, and the cards are spaced 8dp apart. When the cards are
     * taller than 500dp, the list scrolls instead of growing.
     */
    internal val lambda_2: @Composable (List<Review>) -> Unit = { reviews ->
        LazyColumn(
            modifier = Modifier.heightIn(max = 500.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(reviews) { r ->
                ReviewCard(r)
            }
        }
    }

    internal val lambda_3: @Composable (List<String>) -> Unit = { summaries ->
        LazyColumn(
            modifier = Modifier.heightIn(max = 500.dp),  // Limit the maximum height
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The list is iterated by index, not by item, because the position decides whether a
            // divider follows. With three summaries, dividers follow indices 0 and 1, and 2 < 2
            // fails for the last one. An empty list renders no items.
            items(summaries.size) { index ->
                val summary = summaries[index]
                Text(
                    text = summary,
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = ElneViaLightGray,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Divider between entries, not after the last one
                if (index < summaries.size - 1) {
                    HorizontalDivider(thickness = 1.dp, color = ElneViaGray.copy(alpha = 0.4f))
                }
            }
        }
    }

    /**
     * The synopsis sits in a single-item lazy list, so long text scrolls inside the 500dp cap
     * instead of stretching its container.
     */
    internal val lambda_4: @Composable (String) -> Unit = { synopsis ->
        LazyColumn(
            modifier = Modifier.heightIn(max = 500.dp)  // Limit the maximum height
        ) {
            item {
                Text(
                    text = synopsis,
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = ElneViaLightGray,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
