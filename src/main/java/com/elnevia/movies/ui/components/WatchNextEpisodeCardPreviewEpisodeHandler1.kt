/*
 * Singleton callback accepting an Episode, discarding it, and returning Unit.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardPreviewEpisodeHandler1 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
