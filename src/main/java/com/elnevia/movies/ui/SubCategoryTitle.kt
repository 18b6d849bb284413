/*
 * Shows the subcategory name on one full-width line in the medium title style and primary text
 * color, ending longer names with an ellipsis.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.elnevia.movies.ui.theme.TextPrimary
@Composable
internal fun SubCategoryTitle(subCategoryName: String) {
    Text(
        text = subCategoryName,
        modifier = Modifier
            .fillMaxWidth(),
        color = TextPrimary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleMedium
    )
}
