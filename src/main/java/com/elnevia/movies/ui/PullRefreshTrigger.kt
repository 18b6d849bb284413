/*
 * Wraps the screen's refresh handler as a no-argument function value.
 */
package com.elnevia.movies.ui

internal class PullRefreshTrigger(
    private val receiver: MoviesListScreen
) : () -> Unit {
    override fun invoke() {
        receiver.onRefreshTriggered()
    }
}
