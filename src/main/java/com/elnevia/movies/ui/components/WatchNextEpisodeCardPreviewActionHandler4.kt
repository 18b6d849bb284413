/*
 * Singleton no-argument callback; invoking it has no effect and returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardPreviewActionHandler4 : () -> Unit {
    override fun invoke() = Unit
}
