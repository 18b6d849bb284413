/*
 * Stateless singleton no-argument callback; invoking it any number of times has no effect.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardLastEpisodePreviewActionHandler5 : () -> Unit {
    override fun invoke() = Unit
}
