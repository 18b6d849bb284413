/*
 * Stateless singleton no-argument callback; each invocation has no effect and returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardFirstEpisodePreviewActionHandler5 : () -> Unit {
    override fun invoke() = Unit
}
