/*
 * Stateless Episode callback; invoke never reads its argument and changes nothing.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardPreviewEpisodeHandler2 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
