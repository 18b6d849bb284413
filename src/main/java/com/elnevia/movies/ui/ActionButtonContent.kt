/*
 * Renders an icon followed by a centered label, both tinted ActionButtonTextColor, as button-row
 * content. Being a composable function value over RowScope, an instance can be passed directly as
 * content, and the scope parameter is never read.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ActionButtonTextColor

/**
 * Content of a button row: invoke receives the row receiver as its scope parameter, e.g.
 * content = { ActionButtonContent(icon, text)(this) }.
 */
internal class ActionButtonContent(
    private val icon: Int,
    private val text: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A null contentDescription makes the icon decorative to accessibility services, so the
        // label carries the meaning. The 8dp end padding separates the icon from that label.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp),
            tint = ActionButtonTextColor,
        )

        Text(
            text = text,
            color = ActionButtonTextColor,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
