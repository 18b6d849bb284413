/*
 * Draws a "View All (n)" link as a lazy-list item, where n is the number of entries in listItems.
 * Tapping it sets the shared showDialogState flag to true, and whatever observes that state sees
 * the request. The flag is only raised here, never cleared.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope
import com.elnevia.movies.ui.theme.ElneViaLightGray

class GenreAndTagListItem(
    private val listItems: List<String>,
    private val showDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(modifier = Modifier.width(4.dp))
        // For twelve tags the label reads "View All (12)", kept to a single line. remember keeps
        // the same click handler instance across recompositions, so clickable always gets one
        // stable object.
        Text(
            text = "View All (${listItems.size})",
            modifier = Modifier
                .clickable(onClick = remember { GenreAndTagListShowDialogClick(showDialogState) })
                .padding(horizontal = 0.dp, vertical = 2.dp),
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = ElneViaLightGray,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
