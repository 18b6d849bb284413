/*
 * Keys watch-next items by episodeID. Compose lazy lists require each key to be unique.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal object WatchNextEpisodeKey : (Episode) -> Any {
    override fun invoke(episode: Episode): Any = episode.episodeID
}
