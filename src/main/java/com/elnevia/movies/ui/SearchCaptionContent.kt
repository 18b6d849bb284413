/*
 * Composes a single-line app bar title of the form "Searching in <category>: <search>", cut off
 * with an ellipsis when it is wider than the bar.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.elnevia.movies.ui.theme.TextPrimary
// Caption displayed in the top app bar explaining what is being searched.
class SearchCaptionContent(
    private val categoryName: String,
    private val searchInfo: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // For categoryName "Drama" and searchInfo "title=Alien" the caption reads "Searching in
        // Drama: title=Alien". An empty string only leaves its part blank.
        val captionText = buildString {
            append("Searching in ")
            append(categoryName)
            append(": ")
            append(searchInfo)
        }
        Text(
            text = captionText,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.titleMedium,
            color = TextPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
