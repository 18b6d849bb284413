/*
 * Shows a subcategory name as a full-width, single-line title in TextPrimary colour and the
 * theme's titleMedium style, cutting it off with an ellipsis when it does not fit.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import com.elnevia.movies.ui.theme.TextPrimary

private class SubCategoryTitle(
    private val subCategoryName: String,
) : @Composable
(() -> Unit) {
    @Composable
    override fun invoke() {
        Text(
            text = subCategoryName,
            modifier = Modifier.fillMaxWidth(),
            color = TextPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
