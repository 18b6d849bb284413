/*
 * Supplies a progress fraction fixed at construction as a zero-argument function.
 */
package com.elnevia.movies.ui

private class FixedProgress(
    private val progressFraction: Float,
) : () -> Float {
    override fun invoke() = progressFraction
}
