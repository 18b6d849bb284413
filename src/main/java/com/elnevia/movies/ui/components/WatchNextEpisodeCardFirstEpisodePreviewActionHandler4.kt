/*
 * Stateless singleton no-argument callback; calling it does nothing and returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardFirstEpisodePreviewActionHandler4 : () -> Unit {
    override fun invoke() = Unit
}
