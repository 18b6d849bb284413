/*
 * No-argument action that does nothing, however many times it is invoked.
 */
package com.elnevia.movies.ui.components

private object WatchNextEpisodeCardDownloadingPreviewNoop : () -> Unit {
    override fun invoke() {}
}
