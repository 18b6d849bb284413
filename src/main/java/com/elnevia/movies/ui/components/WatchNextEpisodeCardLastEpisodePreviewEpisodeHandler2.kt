/*
 * Stateless Episode callback object; invoke ignores its argument and returns Unit.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLastEpisodePreviewEpisodeHandler2 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
