/*
 * Singleton Episode callback; the argument is never read and nothing changes.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardFirstEpisodePreviewEpisodeHandler3 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
