/*
 * Passes a pull-to-refresh gesture on to the screen's refresh trigger.
 */
package com.elnevia.movies.ui

internal class PullRefreshLambda(
    private val screen: SeriesListScreen
) : () -> Unit {

    override fun invoke() {
        screen.onRefreshTriggered()
    }
}
