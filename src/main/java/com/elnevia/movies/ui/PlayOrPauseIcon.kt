/*
 * Composable slot that draws the drawable whose resource id the screen's playOrPauseIcon holds,
 * with an empty content description and white tint.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.elnevia.movies.ui.theme.ElneViaWhite

internal class PlayOrPauseIcon(private val screen: MoviePlayerScreen) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            painter = painterResource(screen.playOrPauseIcon.value),
            contentDescription = "",
            tint = ElneViaWhite
        )
    }
}
