/*
 * Shared no-argument callback object whose invoke does nothing but return Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardLastEpisodePreviewActionHandler4 : () -> Unit {
    override fun invoke() = Unit
}
