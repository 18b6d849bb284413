/*
 * Stateless no-argument callback object whose invoke body is empty and returns Unit.
 */
package com.elnevia.movies.ui.components

internal object WatchNextEpisodeCardPreviewActionHandler5 : () -> Unit {
    override fun invoke() = Unit
}
