/*
 * Returns the progress value captured at construction, unchanged on every call.
 */
package com.elnevia.movies.ui.components

private class EffectiveProgressProvider(private val effProgress: Float) : () -> Float {
    override fun invoke(): Float = effProgress
}
