/*
 * Singleton callback accepting an Episode; calling it leaves all state unchanged.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeCardLastEpisodePreviewEpisodeHandler3 : (Episode) -> Unit {
    override fun invoke(it: Episode) = Unit
}
