/*
 * Draw callback that strikes a 2 dp red line at 70% opacity from the top-left to the bottom-right
 * corner of whatever area it is given.
 */
package com.elnevia.movies.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaRed

internal object DownloadedCheckmarkCanvas : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Draw diagonal line across the icon
            val strokeWidth = 2.dp.toPx()
            // The endpoints come from the scope's size, so the line spans the full canvas whatever
            // its size.
            drawLine(
                color = ElneViaRed.copy(alpha = 0.7f),
                start = Offset(0f, 0f),
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth,
            )
        }
    }
}
