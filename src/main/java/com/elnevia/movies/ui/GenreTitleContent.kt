/*
 * Wraps a genre name in a composable lambda that shows a single-line title, cut with an ellipsis
 * when too long.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.elnevia.movies.ui.theme.TextPrimary

/**
 * Extension function to render genre title
 */
fun String.genreTitleContent(): @Composable () -> Unit {
    return {
        // The receiver is put into the text, so a genre named Drama shows as Movies in Drama.
        Text(
            text = "Movies in $this",
            color = TextPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
