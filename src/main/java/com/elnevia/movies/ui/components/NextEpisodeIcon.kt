/*
 * Draws a 24 dp right-pointing arrow for the next episode. The arrow is auto-mirrored, so it flips
 * in right-to-left layouts.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaWhite

private class NextEpisodeIcon(private val hasNext: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With no next episode, the arrow stays visible but fades to 30% white opacity. The
        // content description does not change.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Next episode",
            modifier = Modifier.size(24.dp),
            tint =
                if (hasNext) ElneViaWhite
                else ElneViaWhite.copy(alpha = 0.3f),
        )
    }
}
