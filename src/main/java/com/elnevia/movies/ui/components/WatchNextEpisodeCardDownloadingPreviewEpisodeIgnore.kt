/*
 * Episode callback that accepts any episode and does nothing with it.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

private object WatchNextEpisodeCardDownloadingPreviewEpisodeIgnore : (Episode) -> Unit {
    override fun invoke(episode: Episode) {}
}
