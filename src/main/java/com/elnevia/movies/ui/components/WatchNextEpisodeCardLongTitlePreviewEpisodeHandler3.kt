/*
 * Singleton Episode callback; each call returns Unit without reading the argument.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLongTitlePreviewEpisodeHandler3 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
