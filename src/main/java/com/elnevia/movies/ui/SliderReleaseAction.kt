/*
 * Ends a drag: seeks once to the last dragged value, if any, then clears the drag state.
 */
package com.elnevia.movies.ui

internal class SliderReleaseAction(private val screen: MoviePlayerScreen) : () -> Unit {
    override fun invoke() {
        screen.sliderDraggedValue?.let { screen.seekTo(it) }
        screen.sliderDraggedValue = null // Reset value
        screen.isUserDragging = false
    }
}
