/*
 * Renders a top-bar title as one Text, using the theme's TextPrimary color and body1 style.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.body1
import com.elnevia.movies.ui.theme.TextPrimary
@Composable
internal fun ActivityBaseTopAppBar(title: String) {
    Text(
            text = title,
            color = TextPrimary,
            style = body1
        )
}
