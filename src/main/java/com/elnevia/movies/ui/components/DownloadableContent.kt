/*
 * Wraps either a movie or an episode, together with its resolution files, in one sealed type, so
 * download code can read a display title and files the same way.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.Movie

sealed interface DownloadableContent {
    val title: String
    val files: List<ContentResolution>

    data class MovieContent(
        val movie: Movie,
        override val files: List<ContentResolution>
    ) : DownloadableContent {
        override val title: String get() = movie.movieName
    }

    data class EpisodeContent(
        val episode: Episode,
        override val files: List<ContentResolution>
    ) : DownloadableContent {
        /**
         * Season 1, episode 3 "Pilot" gives "S01E03 - Pilot"; padStart only pads, so episode 100
         * stays "E100".
         */
        override val title: String
            get() = "S${episode.seasonNumber.toString().padStart(2, '0')}E${episode.episodeNumber.toString().padStart(2, '0')} - ${episode.episodeName}"
    }
}
