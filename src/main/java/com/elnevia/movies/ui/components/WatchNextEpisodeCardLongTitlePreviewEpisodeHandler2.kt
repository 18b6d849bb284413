/*
 * Stateless callback object that takes an Episode and does nothing with it.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLongTitlePreviewEpisodeHandler2 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
