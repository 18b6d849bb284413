/*
 * Keys watched-episode items by episodeID. Compose lazy lists require each key to be unique.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal object WatchedEpisodeKey : (Episode) -> Any {
    override fun invoke(episode: Episode): Any = episode.episodeID
}
