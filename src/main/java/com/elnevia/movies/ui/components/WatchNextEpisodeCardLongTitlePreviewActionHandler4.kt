/*
 * Singleton no-argument callback with an empty body that returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardLongTitlePreviewActionHandler4 : () -> Unit {
    override fun invoke() = Unit
}
