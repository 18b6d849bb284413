/*
 * Fills a lazy column with one full-width clickable text row per string, separated by faint
 * dividers. A click hands the item and searchPrefix to onItemClick and then calls onDismiss.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class MovieDetailsListItems(
    private val items: List<String>,
    private val onItemClick: (String, String) -> Unit,
    private val searchPrefix: String,
    private val onDismiss: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Uses an index-based item count, so an empty list adds no rows and no dividers.
        lazyColumn.items(items.size) { index ->
            val item = items[index]
            Text(
                text = item,
                color = ElneViaWhite,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The selection callback runs before onDismiss, so it acts while the
                        // dialog is still open.
                        onItemClick(item, searchPrefix)
                        onDismiss()
                    }
                    .padding(vertical = 10.dp)
            )

            // Adds a divider only between rows; for three items, dividers follow indices 0 and 1
            // but not 2.
            if (index < items.size - 1) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = ElneViaGray.copy(alpha = 0.3f)
                )
            }
        }
    }
}
