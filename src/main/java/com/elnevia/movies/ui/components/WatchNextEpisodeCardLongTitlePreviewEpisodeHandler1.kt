/*
 * Singleton Episode callback whose invoke ignores the given episode entirely.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLongTitlePreviewEpisodeHandler1 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
