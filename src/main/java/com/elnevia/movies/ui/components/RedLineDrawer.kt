/*
 * Draws the translucent red strike line over a completed episode's download icon, scaled to the
 * canvas it is given.
 */
package com.elnevia.movies.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaRed

// Draws a diagonal line from the top-left to the bottom-right corner.
internal object RedLineDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Converting through the scope's density keeps the stroke at 2 dp on any screen.
            val strokeWidth = 2.dp.toPx()
            drawLine(
                color = ElneViaRed.copy(alpha = 0.7f),
                start = Offset.Zero,
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth
            )
        }
    }
}
