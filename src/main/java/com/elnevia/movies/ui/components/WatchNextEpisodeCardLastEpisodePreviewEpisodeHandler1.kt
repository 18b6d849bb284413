/*
 * Singleton callback taking an Episode and discarding it without any side effect.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLastEpisodePreviewEpisodeHandler1 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
