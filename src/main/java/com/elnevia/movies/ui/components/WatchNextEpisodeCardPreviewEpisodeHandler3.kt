/*
 * Shared Episode callback object; every call ignores the episode and returns Unit.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardPreviewEpisodeHandler3 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
