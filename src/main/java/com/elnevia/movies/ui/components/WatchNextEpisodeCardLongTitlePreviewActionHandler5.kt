/*
 * Stateless shared no-argument callback; invoke performs no work and returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardLongTitlePreviewActionHandler5 : () -> Unit {
    override fun invoke() = Unit
}
