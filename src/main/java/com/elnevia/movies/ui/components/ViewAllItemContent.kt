/*
 * Draws a clickable "View All (n)" label in bold light gray after a 4 dp spacer, where n is the
 * size of the whole list. Clicking writes true into the MutableState passed in by the caller, so
 * any composable that reads that state recomposes.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaLightGray

internal class ViewAllItemContent(
    private val listItems: List<String>,
    private val showDialogDelegate: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.width(4.dp))
        // Counts every entry in listItems, so a list of five shows "View All (5)".
        val itemContentText = "View All (${listItems.size})"
        val style = MaterialTheme.typography.bodyMedium.copy(
            color = ElneViaLightGray,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = itemContentText,
            modifier = Modifier
                .clickable { showDialogDelegate.value = true }
                .padding(horizontal = 0.dp, vertical = 2.dp),
            maxLines = 1,
            style = style
        )
    }
}
