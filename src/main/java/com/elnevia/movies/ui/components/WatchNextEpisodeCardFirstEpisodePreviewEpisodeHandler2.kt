/*
 * Singleton callback that accepts an Episode, ignores it, and returns Unit.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardFirstEpisodePreviewEpisodeHandler2 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
