/*
 * Tracks a slider drag: flags dragging, stores the value and updates the label.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.util.ElneViaUtility

internal class SliderDragAction(private val screen: MoviePlayerScreen) : (Float) -> Unit {
    override fun invoke(floatValue: Float) {
        screen.isUserDragging = true
        screen.sliderDraggedValue = floatValue
        // Scaled by 1000 and truncated, so 90.5 becomes 90500 before formatting.
        screen.durationLabel.value = ElneViaUtility.getDurationString((floatValue * 1000).toLong())
    }
}
