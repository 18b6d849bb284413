/*
 * Draws a 24 dp left-pointing arrow for the previous episode. The arrow is auto-mirrored, so it
 * flips in right-to-left layouts.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaWhite

private class PreviousEpisodeIcon(private val hasPrevious: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With no previous episode, the arrow stays visible but fades to 30% white opacity. The
        // content description does not change.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "Previous episode",
            modifier = Modifier.size(24.dp),
            tint =
                if (hasPrevious) ElneViaWhite
                else ElneViaWhite.copy(alpha = 0.3f),
        )
    }
}
